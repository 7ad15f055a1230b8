/*
 * Saves a locales map as JSON along with a timestamp. It then runs the given callback and each
 * pending locale callback on the parent, clears that list and marks the locales update as
 * finished.
 */
package app.core

import com.google.gson.Gson
import java.util.Date
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefLocales

internal class SaveLocalesAction(val parent: TortaFen, val callback: (() -> Unit)?) : suspend (Map<*, *>) -> Unit {
    override suspend fun invoke(map: Map<*, *>) {
        val json = Gson().toJson(map)
        PrefLocales.localesMap = json
        // Makes the stored time end in GMT, so a formatted "12:00:00" becomes "12:00:00 GMT".
        PrefLocales.lastModifiedSince = PrefLocales.dateFormat.format(Date()).let {
            val suffix = if (!it.contains("GMT")) {
                " GMT"
            } else {
                ""
            }
            "$it$suffix"
        }
        callback?.invoke()
        for (cb in parent.localesOnDones) {
            cb?.invoke()
        }
        parent.localesOnDones.clear()
        parent.localesUpdateProcess = false
    }
}
