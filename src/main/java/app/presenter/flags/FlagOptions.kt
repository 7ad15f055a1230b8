/*
 * Holds the Google login's web client id and runs Google sign-in, followed by a Firebase sign-in
 * with the account's credential. startLogin launches Google's sign-in screen, asking for an id
 * token and e-mail. onActivityResult handles only its own request code, turns the returned account
 * into a Firebase credential, and delivers the result or the error through the module's callbacks.
 */
package app.presenter.flags

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.presenter.ActivityPresenter
import app.presenter.ConfigRegistry
import app.presenter.login.error.AuthError
import app.presenter.login.model.LoginKey
import app.presenter.login.model.LoginValue
import app.presenter.signInWithCredential
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider

/**
 * The Google login's config: the web client id whose id token Firebase signs in.
 */
class FlagOptions : LoginValue() {
    var clientTokenId = ""
}

/**
 * Google login: startLogin opens Google's sign-in; its account is signed in with Firebase.
 */
class GoogleLoginModule(activity: FragmentActivity) : ActivityPresenter(activity) {
    override fun startLogin() {
        val current = activity ?: return deliverError(AuthError("Failed to get results."))
        // The cast throws if no GOOGLE config is registered or if it is of another type, and
        // startLogin does not catch that.
        val config = ConfigRegistry.get(LoginKey.GOOGLE) as FlagOptions
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(config.clientTokenId).requestEmail().build()
        current.startActivityForResult(GoogleSignIn.getClient(current, options).signInIntent, REQUEST_CODE)
    }

    /**
     * Results for other request codes are ignored, so other modules' sign-ins pass through
     * untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data)
            disposables.add(
                FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account), activity, LoginKey.GOOGLE)
                    .subscribe({ deliverResult(it) }, { deliverError(AuthError(it)) })
            )
        } catch (e: ApiException) {
            deliverError(AuthError(e))
        }
    }

    companion object {
        /**
         * This differs from GooglePlayLoginModule's 9002, so each module handles only its own
         * result when both are attached.
         */
        const val REQUEST_CODE = 9001
    }
}
