// Stand-in for Google sign-in (Play services auth), used by the Google and Google Play login modules.
// Signing in completes only with the account that a test or the example hands back as the sign-in
// screen's result (signInResult); a missing or cancelled result fails with status 12501.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException

class GoogleSignInAccount(
    val id: String?,
    val idToken: String?,
    val serverAuthCode: String?,
    val displayName: String?,
    val email: String?
)

class GoogleSignInOptions private constructor(val clientId: String?, val games: Boolean) {
    class Builder(private val base: GoogleSignInOptions) {
        private var clientId: String? = null
        fun requestIdToken(clientId: String?) = apply { this.clientId = clientId }
        fun requestServerAuthCode(clientId: String?) = apply { this.clientId = clientId }
        fun requestEmail() = this
        fun build() = GoogleSignInOptions(clientId, base.games)
    }

    companion object {
        @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
        @JvmField val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions(null, true)
    }
}

class GoogleSignInClient(private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(ACTION_SIGN_IN).putExtra("client_id", options.clientId).putExtra("games", options.games)

    companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN"
    }
}

object GoogleSignIn {
    private var lastAccount: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(options)

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastAccount

    /** The sign-in screen's result for an account: what a test or the example hands back. */
    @JvmStatic
    fun signInResult(account: GoogleSignInAccount): Intent = Intent()
        .putExtra("id", account.id).putExtra("id_token", account.idToken)
        .putExtra("server_auth_code", account.serverAuthCode)
        .putExtra("display_name", account.displayName).putExtra("email", account.email)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): GoogleSignInAccount {
        // Any result without an id fails as cancelled (12501).
        val id = data?.getStringExtra("id") ?: throw ApiException(12501, "Sign in cancelled")
        return GoogleSignInAccount(
            id, data.getStringExtra("id_token"), data.getStringExtra("server_auth_code"),
            data.getStringExtra("display_name"), data.getStringExtra("email")
        ).also { lastAccount = it }
    }
}
