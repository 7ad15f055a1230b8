package app.core

import app.core.api.OctoMobApi
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

internal object ApiSessionInitializer : (OctoMobApi) -> Unit {
    override fun invoke(api: OctoMobApi) {
        // The game id is sent as a string, so a null id becomes the text "null".
        api.initSession(PrefGame.instance.platform, PrefSession.instance.gameId.toString())
    }
}
