package app.serverchange

import app.api.TortaFenApi
import app.model.request.ChangeServerRequest
import app.presenter.thenApi
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/**
 * Handles a server switch by serverId: sends a change-server request for the current platform,
 * bundle and game id, then reports the outcome to the server's callback.
 */
internal class ServerChangeHandler(
        private val owner: Server
) : Function1<Int, Unit> {
    override fun invoke(serverId: Int) {
        TortaFenApi.withApi("https://core.") { tortaFenApi ->
            tortaFenApi.changeServer(
                    PrefGame.platform,
                    PrefGame.gameBundle,
                    PrefSession.gameId.toString(),
                    ChangeServerRequest(
                            serverId
                    )
            ).thenApi({ response ->
                // The response passes the result on to the callback, which may be null
                response.apply(owner.callBack)
            }, {
                // The callback is nullable, so a failure is dropped when none is set.
                owner.callBack?.onServerChangeError(it)
            })
        }
    }
}
