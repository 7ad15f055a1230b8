/*
 * Stores which login buttons to show in Kotpref shared preferences; every flag defaults to true
 * until set.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefUI : KotprefModel() {
    var showFBLoginButton: Boolean by booleanPref(true)
    var showGoogleLoginButton: Boolean by booleanPref(true)
    var showGooglePlayLoginButton: Boolean by booleanPref(true)
    var showVKLoginButton: Boolean by booleanPref(true)
}
