/*
 * Gson model that reads the JSON "id" field into an int account id, which is 0 when the key is
 * absent.
 */
package app.billing.session;

import com.google.gson.annotations.SerializedName;

public final class AccountInfo {

    @SerializedName("id")
    public int accountId;

    @Override
    public int hashCode() {
        throw null;
    }

}
