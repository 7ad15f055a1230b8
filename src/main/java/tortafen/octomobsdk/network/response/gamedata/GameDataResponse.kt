/*
 * Holds the game-session response parsed by Gson and, through apply, copies it into the
 * PrefSession and PrefGame preference stores before telling the caller. Missing nested objects
 * fall back to defaults: server id and user GUID become 0, the external server id becomes an empty
 * string for the callback, and sig becomes an empty string. apply writes every preference first,
 * then calls checkIfHTMLGame, and only then fires the two callbacks.
 */
package tortafen.octomobsdk.network.response.gamedata

import app.model.product.PurchaseRecord
import app.model.product.StoreProduct
import com.google.gson.annotations.SerializedName
import java.util.Date
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

data class GameDataResponse(
        @SerializedName("sig") val sig: String? = null,
        @SerializedName("game_id") val gameId: Long = 0,
        @SerializedName("game_server") val gameServer: StoreProduct? = null,
        @SerializedName("game_user") val gameUser: PurchaseRecord? = null,
        @SerializedName("session_key") val sessionKey: String? = null,
        @SerializedName("is_adult") val isAdult: Boolean = true,
        @SerializedName("ts") val ts: Int = 0,
        @SerializedName("src") val src: String? = null,
        @SerializedName("lang") val lang: String? = null
) {
    fun apply(callback: TortaFen.TortaFenCallBack?) {
        // A null lang keeps the previously stored language rather than clearing it.
        lang?.let { PrefGame.currentLang = it }
        PrefSession.gameId = gameId
        PrefSession.gameIsAdult = isAdult

        PrefSession.gameServerId = gameServer?.serverId ?: 0
        PrefSession.gameServerExternalId = gameServer?.externalId

        PrefSession.gameSessionKey = sessionKey
        PrefSession.gameSig = sig
        PrefSession.gameTs = ts
        PrefSession.gameUserId = gameUser?.userId ?: 0
        PrefSession.gameUserGUID = gameUser?.userGuid ?: 0
        // Stores epoch seconds by integer division, so 5,500 ms becomes 5.
        PrefSession.lastGameSessionRefreshedInSecs = Date().time / 1000
        PrefGame.htmlGameUrl = src
        // Runs only after every preference above, including htmlGameUrl, has been written.
        TortaFen.getInstance().checkIfHTMLGame()

        callback?.onUserAuthSuccess(gameUser?.userGuid ?: 0, sig.orEmpty())
        callback?.onServerChanged(gameServer?.externalId ?: "")
    }
}
