package app.request.user

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession

/**
 *  Class: LevelUpRequest
 *
 **/

data class LevelUpRequest(
    @SerializedName("level")
    val level: Int? = null,
    @SerializedName("serverId")
    val serverId: Long? = PrefSession.gameServerId
)
