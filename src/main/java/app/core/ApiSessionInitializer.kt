/*
 * Starts an API session with the stored game platform and the stored game ID turned into text.
 */
package app.core

import app.api.TortaFenApi
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

internal object ApiSessionInitializer : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) {
        api.initSession(PrefGame.platform, PrefSession.gameId.toString())
    }
}
