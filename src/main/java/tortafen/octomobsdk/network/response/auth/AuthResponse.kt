/*
 * Holds the tokens from an auth call and copies them into the shared session and user preferences.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import java.util.Date

data class AuthResponse(
    @SerializedName("auth_token") var authToken: String? = null,
    @SerializedName("exp") var exp: Long = 0L,
    @SerializedName("refresh_token") var refreshToken: String? = null,
    @SerializedName("unique_user_id") var uniqueUserId: String? = null
) {

    fun saveSession() {
        PrefSession.authToken = this.authToken
        PrefSession.exp = this.exp
        PrefSession.refreshToken = this.refreshToken
        // A null user id leaves the stored client id as it was instead of clearing it.
        this.uniqueUserId?.let {PrefUser.internalClientId = it}
        // The refresh time is stored in whole seconds, so 12345 ms becomes 12.
        PrefSession.lastAuthTokenRefreshedInSecs = Date().time / 1000
    }
}
