package app.request.user

import com.google.gson.annotations.SerializedName

/**
 *  Class: EntranceRequest
 *
 **/

data class EntranceRequest(
    @SerializedName("nickname")
    val nickname: String? = null
)
