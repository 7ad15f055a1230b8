package app.auth.sync

import app.auth.login.GameDataRequest
import app.core.api.OctoMobApi
import app.presenter.requestWithLocale
import app.presenter.thenLaunchApi
import tortafen.octomobsdk.shared.PrefSession

object TokenRefreshAction: (OctoMobApi) -> Unit {
    override fun invoke(tortaFenApi: OctoMobApi) {
        // A missing refresh token is sent as an empty string, so the request is still made.
        val session = PrefSession.instance.getRefreshToken2()
        tortaFenApi.requestWithLocale(
            refreshToken = session ?: ""
        ).thenLaunchApi(
            onSuccess = {
                it.saveSession()
                OctoMobApi.instance.sendRequest("https://core.", GameDataRequest(null, null))
            },
            onError = IgnoreErrorHandler,
        )
    }

}
