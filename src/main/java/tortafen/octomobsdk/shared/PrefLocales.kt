/*
 * Stores a locales map string and a lastModifiedSince value, plus a shared formatter that renders
 * dates in GMT in US-English day and month names.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object PrefLocales : KotprefModel() {
    // HTTP-date style format in GMT, matching the lastModifiedSince values
    var dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

    var localesMap: String by stringPref("")
    var lastModifiedSince: String by stringPref("Wed, 21 Oct 2015 07:28:00 GMT")
}
