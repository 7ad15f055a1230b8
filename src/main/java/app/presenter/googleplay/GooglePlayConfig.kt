/*
 * Holds the Google Play Games sign-in settings and turns a signed-in Google account into an
 * AuthResult. When useSavedUser is set and a saved account exists, startLogin reuses it. Otherwise
 * it launches the games sign-in, asking for a server auth code, and the result comes back through
 * onActivityResult. Both paths end in deliver, and an ApiException becomes an AuthError.
 */
package app.presenter.googleplay

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.presenter.ActivityPresenter
import app.presenter.ConfigRegistry
import app.presenter.login.error.AuthError
import app.presenter.login.model.AuthResult
import app.presenter.login.model.LoginKey
import app.presenter.login.model.LoginValue
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

/**
 * The Google Play Games login's config: the server client id for the auth code, and whether the
 * account signed in last is used without asking again.
 */
class GooglePlayConfig : LoginValue() {
    var serverClientId: String? = null
    var useSavedUser = false
}

/**
 * Google Play Games login: startLogin signs in silently with the saved account, or opens the sign-in.
 */
class GooglePlayLoginModule(activity: FragmentActivity) : ActivityPresenter(activity) {
    override fun startLogin() {
        val current = activity ?: return deliverError(AuthError("Failed to get results."))
        val config = ConfigRegistry.get(LoginKey.GOOGLE_PLAY) as GooglePlayConfig
        // When useSavedUser is false, the saved account is never looked up, so the sign-in screen
        // always opens.
        val saved = if (config.useSavedUser) GoogleSignIn.getLastSignedInAccount(current) else null
        // A saved account is delivered at once, without waiting for an activity result.
        if (saved != null) return deliver(saved)
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
            .requestServerAuthCode(config.serverClientId).build()
        current.startActivityForResult(GoogleSignIn.getClient(current, options).signInIntent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes, including the Google login's 9001, are ignored.
        if (requestCode != REQUEST_CODE) return
        try {
            deliver(GoogleSignIn.getSignedInAccountFromIntent(data))
        } catch (e: ApiException) {
            deliverError(AuthError(e))
        }
    }

    private fun deliver(account: GoogleSignInAccount) = deliverResult(AuthResult().apply {
        platform = LoginKey.GOOGLE_PLAY
        isLoggedIn = true
        // Prefers the server auth code, then the id token, then an empty string.
        id = account.serverAuthCode ?: account.idToken.orEmpty()
        userIdSocial = account.id.orEmpty()
        userName = account.displayName.orEmpty()
        email = account.email.orEmpty()
    })

    companion object {
        // This differs from GoogleLoginModule's 9001, so the two modules never handle each other's
        // results.
        const val REQUEST_CODE = 9002
    }
}
