/*
 * Encrypts strings with AES under a fixed key and writes the ciphertext as uppercase hex, and
 * decrypts such hex back into a string. Both directions use the provider's default mode and
 * padding for "AES" and the platform default charset, so encrypt output round-trips through
 * decrypt on one platform. Every failure is rethrown unchecked.
 */
package app.connectivity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static final byte[] valueFormat = "AES_KEY_16_CHARS".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        try {
            var key = new SecretKeySpec(valueFormat, "AES").getEncoded();
            var raw = text.getBytes();
            var skeySpec = new SecretKeySpec(key, "AES");
            var cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            var encrypted = cipher.doFinal(raw);
            return toHex(encrypted);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static String decrypt(String text) {
        try {
            // Each pair of hex characters is one byte. With an odd length, the last character is
            // dropped.
            var encrypted = new byte[text.length() / 2];
            for (var i = 0; i < encrypted.length; i++) {
                // For example, "FF" parses as 255, and byteValue turns it into -1. A non-hex pair
                // throws NumberFormatException, which is rethrown.
                encrypted[i] = Integer.valueOf(text.substring(2 * i, 2 * i + 2), 16).byteValue();
            }
            var key = new SecretKeySpec(valueFormat, "AES");
            var cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static String toHex(byte[] buf) {
        if (buf == null) return "";
        var result = new StringBuffer(2 * buf.length);
        for (byte b : buf) {
            // The mask removes sign extension. For b = -1, (b >> 4) & 0x0f = 15 and b & 0x0f = 15,
            // which gives "FF".
            result.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append("0123456789ABCDEF".charAt(b & 0x0f));
        }
        return result.toString();
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged and this
        // method never returns.
        throw (T) thrown;
    }

}
