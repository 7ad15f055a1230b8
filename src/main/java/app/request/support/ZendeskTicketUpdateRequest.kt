package app.request.support

import com.google.gson.annotations.SerializedName

/**
 *  Class: ZendeskTicketUpdateRequest
 *
 **/
data class ZendeskTicketUpdateRequest(
    @SerializedName("id")
    var id: String,

    @SerializedName("comment")
    var comment: String?
)
