/*
 * Keeps game-level settings in a Kotpref model: button visibility flags, URLs, the store type, the
 * background colour and language. Unset values fall back to the declared defaults. currentLang and
 * currentCounty default to the device locale, and currentCounty and supportedLangs have no setters
 * here.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref
import java.util.Locale

object PrefGame : KotprefModel() {
    var gameBundle: String by stringPref("")

    var htmlGameUrl: String? by nullableStringPref()
    var publishType by enumValuePref(PublishType.GOOGLE)
    var passwordRestoreURL: String? by nullableStringPref()
    var isAutoGuestAllowed: Boolean by booleanPref(true)
    var allowBackButtonForWebView: Boolean by booleanPref(true)
    var supportURL: String? by nullableStringPref()
    var communityURL: String? by nullableStringPref()
    var showBtServer: Boolean by booleanPref(true)
    var showBtExit: Boolean by booleanPref(true)
    var showBtAuth: Boolean by booleanPref(true)
    var showBtCommunity: Boolean by booleanPref(true)
    var showBtSupport: Boolean by booleanPref(true)
    var bgColor: String by stringPref("#66000000")
    var showBtBuy: Boolean by booleanPref(true)

    var currentLang: String by stringPref(Locale.getDefault().language)

    val supportedLangs by stringSetPref(emptySet())
    val currentCounty: String by stringPref(context.resources.configuration.locale.country)

    /**
     * Worked from publishType: HUAWEI gives "huawei", GOOGLE gives "android", and any other value
     * gives "android_apk".
     */
    val platform: String
        get() {
            return when (publishType) {
                PublishType.HUAWEI -> "huawei"
                PublishType.GOOGLE -> "android"
                else -> "android_apk"
            }
        }
}
