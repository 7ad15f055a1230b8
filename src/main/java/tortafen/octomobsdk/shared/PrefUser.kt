/*
 * Keeps user profile data and third-party SDK identifiers in one singleton whose properties read
 * and write through Kotpref delegates, so every value persists in SharedPreferences across app
 * restarts. Kotpref must be initialised with a context before any property here is accessed.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefUser : KotprefModel() {
    /**
     * These four auth IDs return the given literal whenever no value has been stored yet.
     */
    var authAppIdFb: String? by nullableStringPref("YOUR_FACEBOOK_APP_ID")
    var authAppIdVk: String? by nullableStringPref("YOUR_VK_APP_ID")
    var authAppIdGoogle: String? by nullableStringPref("1")
    var authAppIdGooglePlay: String? by nullableStringPref("1")

    /**
     * Kotpref keys default to the property name, so renaming a property here loses its previously
     * stored value.
     */
    var internalClientId by nullableStringPref()
    var adverstingClientId by nullableStringPref()
    var country by nullableStringPref()
    var city by nullableStringPref()
    var userName by stringPref()
    var email by stringPref()
    var platform by stringPref()
    var userNikNameSocial by stringPref()
    var userIdSocial by stringPref()
    var userNikName by stringPref()
    var profilePicture by stringPref()
    var gender by stringPref()
    var age by stringPref()
    var birthday by stringPref()

    var amplitudeKey by nullableStringPref()
    var appsflyerToken by nullableStringPref()

    var adMobAppId by stringPref()
    var FirebaseApplicationId by nullableStringPref()
    var FirebaseApiKey by nullableStringPref()
    var FirebaseDatabaseUrl by nullableStringPref()
    var FirebaseStorageBucket by nullableStringPref()
    var FirebaseClientTokenId by nullableStringPref()
    var googleOAuthWebId by nullableStringPref()
    var googleBillingLicenseKey by nullableStringPref()
    var facebookKey by nullableStringPref()
    var vkKey by intPref()
}
