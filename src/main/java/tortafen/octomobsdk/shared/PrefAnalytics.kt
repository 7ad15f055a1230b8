/*
 * Keeps Kotpref analytics settings; the UID defaults to AppsFlyer's value, and first-launch
 * defaults to true.
 */
package tortafen.octomobsdk.shared

import com.appsflyer.AppsFlyerLib
import com.chibatching.kotpref.KotprefModel

object PrefAnalytics : KotprefModel() {
    var AppsFlyerUID: String by stringPref(AppsFlyerLib.getInstance().getAppsFlyerUID(context))
    var isFirstLaunch: Boolean by booleanPref(true)
}
