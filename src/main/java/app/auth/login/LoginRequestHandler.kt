/*
 * Sends the login request for a social sign-in result and handles the reply. On success it saves
 * the session, records which provider the user logged in with, then starts a GameDataRequest on
 * the core API with the auth's callback. On a merge-conflict error it asks the user to confirm and
 * resubmits through auth. Other errors are passed to the failure callback.
 */
package app.auth.login

import app.presenter.thenApi
import android.util.Log
import app.api.TortaFenApi
import app.model.LoginInfo
import app.presenter.login.model.AuthResult
import app.presenter.login.model.LoginKey as LoginType
import app.presenter.showUserMergeConflictDialog
import tortafen.common.network.ApiError
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

class LoginRequestHandler(
    private val auth: Auth,
    private val loginInfo: LoginInfo,
    private val social: String,
    private val authId: String?,
    private val loginResult: AuthResult,
) : (TortaFenApi) -> Unit {

    override fun invoke(tortaFenApi: TortaFenApi) {
        // An absent authId is sent as an empty string.
        tortaFenApi.login(
                PrefGame.platform,
                loginInfo,
                social,
                authId ?: "",
                PrefGame.gameBundle
            ).thenApi(
            onSuccess = { authResponse ->
                authResponse.saveSession()
                PrefSession.loginState = when (loginResult.platform) {
                    // VK is stored as VKONTAKTE, and any LoginType not listed here is stored as
                    // GUEST.
                    LoginType.GOOGLE -> LoginState.GOOGLE
                    LoginType.VK -> LoginState.VKONTAKTE
                    LoginType.FACEBOOK -> LoginState.FACEBOOK
                    LoginType.GOOGLE_PLAY -> LoginState.GOOGLE_PLAY
                    else -> LoginState.GUEST
                }

                TortaFenApi.withApi("https://core.", GameDataRequest(auth.callBack, null))
            },
            onError = { error ->
                if (error.code == ApiError.USER_MERGE_CONFLICT_CODE) {
                    // Only a USER_MERGE_CONFLICT_CODE error reaches the dialog; any other error is
                    // logged and reported to the auth's callback.
                    auth.activity.showUserMergeConflictDialog { confirmed ->
                        if (confirmed) {
                            // Resubmits the same request with the flag set to true, where
                            // LoginSuccessHandler's first call passes false; a declined dialog
                            // ends the flow with no callback.
                            auth.submitAuthRequest(loginInfo, true, social, authId, loginResult)
                        }
                    }
                } else {
                    Log.e("TortaFen", error.localizedMessage)
                    // Here the callback gets the ApiError itself, not a wrapped exception.
                    auth.callBack?.onUserAuthFailure(error)
                }
            })
    }
}
