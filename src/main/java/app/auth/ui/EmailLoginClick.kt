/*
 * Logs a user in with the email and password typed into a LoginDialog, and shows its progress bar
 * while the request runs. The request carries the stored platform and game bundle. Success saves
 * the session, marks the login as email, fetches game data and closes the dialog.
 */
package app.auth.ui

import app.presenter.beVisible
import app.presenter.beGone
import app.presenter.thenApi
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import app.api.TortaFenApi
import app.api.request.LoginRequest
import app.auth.login.GameDataRequest
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

class EmailLoginClick(
    private val fragment: LoginDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.requireView().findViewById<ProgressBar>(R.id.pb).beVisible()
        TortaFenApi.withApi { api ->
            val email = fragment.requireView().findViewById<EditText>(R.id.etEmail).text.toString()
            val pass = fragment.requireView().findViewById<EditText>(R.id.etPass).text.toString()
            // On success, the email stored in PrefUser is read again from the field, and the game
            // data request gets the dialog auth's callBack before the dialog is dismissed. On
            // error, the bar is hidden and the dialog stays open with a toast, which is empty when
            // the error has no message.
            api.login(
                platform = PrefGame.platform,
                emailPass = LoginRequest(
                    email = email,
                    pass = pass
                ),
                gBundle = PrefGame.gameBundle
            ).thenApi(
                onSuccess = {
                    fragment.requireView().findViewById<ProgressBar>(R.id.pb).beGone()
                    it.saveSession()
                    PrefSession.loginState = LoginState.EMAIL
                    PrefUser.platform = "Email"
                    PrefUser.email = fragment.requireView().findViewById<EditText>(R.id.etEmail).text.toString()
                    TortaFenApi.withApi(
                        "https://core.",
                        GameDataRequest(fragment.auth.callBack, null)
                    )
                    fragment.restoreOrientationAndDismiss()
                },
                onError = {
                    fragment.requireView().findViewById<ProgressBar>(R.id.pb).beGone()
                    fragment.toast(it.message ?: "")
                }
            )
        }
    }
}
