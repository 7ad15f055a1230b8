/*
 * Refreshes the session with the stored refresh token, calls saveSession on the result, then
 * requests game data. Refresh failures are ignored.
 */
package app.auth.sync

import app.presenter.thenApi
import app.auth.login.GameDataRequest
import app.api.TortaFenApi
import app.presenter.refreshSessionWithDefaults
import tortafen.octomobsdk.GameDataHandler
import tortafen.octomobsdk.shared.PrefSession

object TokenRefreshAction: (TortaFenApi) -> Unit {
    override fun invoke(tortaFenApi: TortaFenApi) {
        val session = PrefSession.refreshToken
        // A missing refresh token is sent as an empty string, so the call is still made.
        tortaFenApi.refreshSessionWithDefaults(
            refreshToken = session ?: ""
        ).thenApi(
            onSuccess = {
                it.saveSession()
                TortaFenApi.withApi("https://core.", GameDataRequest(null, GameDataHandler))
            },
            onError = IgnoreErrorHandler,
        )
    }

}
