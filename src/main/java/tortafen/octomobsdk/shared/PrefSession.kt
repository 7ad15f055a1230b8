/*
 * Persists the SDK's auth tokens, login state and game session data in Kotpref shared preferences,
 * so each property read or write goes through storage and survives restarts.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref
import java.util.Date

object PrefSession : KotprefModel() {
    var authToken: String? by nullableStringPref()
    var refreshToken: String? by nullableStringPref()
    var exp: Long by longPref()

    /**
     * Default is the epoch time in seconds when this object is first initialized, not when the
     * value is read.
     */
    var lastAuthTokenRefreshedInSecs: Long by longPref(Date().time / 1000)

    var loginState: LoginState by enumValuePref(LoginState.NONE)

    var gameId: Long by longPref()
    var gameServerId: Long by longPref()
    var gameServerExternalId: String? by nullableStringPref()
    var gameUserId: Long by longPref()
    var gameUserGUID: Long by longPref()
    var gameIsAdult: Boolean by booleanPref(true)
    var googleFirstInit: Boolean by booleanPref(false)
    var googlePlayFirstInit: Boolean by booleanPref(false)

    var gameSessionKey: String? by nullableStringPref()
    var gameSig: String? by nullableStringPref()
    var gameTs: Int by intPref()
    /**
     * Default is gameTs as stored when this object initializes, plus 3600; a stored ts of 1000
     * gives 4600.
     */
    var gameExp: Int by intPref(gameTs + 3600)
    var lastGameSessionRefreshedInSecs: Long by longPref(Date().time / 1000)

}
