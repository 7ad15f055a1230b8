package app.serverchange

import app.api.TortaFenApi
import app.model.request.ChangeServerRequest
import app.presenter.thenLaunchApi
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/**
 * Handles a server switch by serverId: sends a change-server request for the current platform,
 * bundle and game id, then reports the outcome to owner.tortaFen.analytic.
 */
internal class ServerChangeHandler(
        private val owner: LoginFlowState
) : Function1<Int, Unit> {
    override fun invoke(serverId: Int) {
        TortaFenApi.global.withBaseUrl("https://core.") { tortaFenApi ->
            thenLaunchApi(tortaFenApi.changeServer(
                    PrefGame.platform,
                    PrefGame.gameBundle,
                    PrefSession.getGameId().toString(),
                    ChangeServerRequest(
                            serverId = serverId
                    )
            ), { response ->
                // The response passes the result on to the callback, which may be null
                response.reportTo(owner.tortaFen.analytic)
            }, {
                // The analytic receiver is nullable, so a failure is dropped when none is set.
                owner.tortaFen.analytic?.onServerChangeError(it)
            })
        }
    }
}
