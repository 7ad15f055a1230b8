/*
 * Fetches game data for the platform and bundle stored in PrefGame and passes the optional game
 * callback to the data's apply method. The optional onComplete then hears true, but only after
 * apply has returned.
 */
package app.auth.login

import app.presenter.thenApi
import app.api.TortaFenApi
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame

internal class GameDataRequest(
    private val callback: TortaFen.TortaFenCallBack?,
    private val onComplete: ((Boolean) -> Unit)?,
) : (TortaFenApi) -> Unit {
    override fun invoke(mobApi: TortaFenApi) {
        val gameBundle = PrefGame.gameBundle
        val platform = PrefGame.platform
        mobApi.getGameData(platform, gameBundle)
            .thenApi({ gameData ->
                gameData.apply(callback)
                onComplete?.invoke(true)
            }, {
                // A failure is reported to the game's callback, and onComplete hears false.
                callback?.onUserAuthFailure(it)
                onComplete?.invoke(false)
            })
    }
}
