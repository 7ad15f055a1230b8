package tortafen.octomobsdk

import tortafen.octomobsdk.shared.PrefSession

/**
 * Reports game data loaded at register, for a returning user, to the game's callback.
 */
internal object GameDataHandler : (Boolean) -> Unit {
    override fun invoke(loaded: Boolean) {
        // Nothing was loaded, so the game is not called.
        if (!loaded) return
        TortaFen.getInstance().tortaFenCallBack?.apply {
            // A null signature or server id reaches the game as "".
            onUserAuthSuccess(PrefSession.gameUserGUID, PrefSession.gameSig.orEmpty())
            onServerChanged(PrefSession.gameServerExternalId.orEmpty())
        }
    }
}
