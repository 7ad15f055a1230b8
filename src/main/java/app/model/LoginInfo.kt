package app.model

import com.google.gson.annotations.SerializedName

/**
 * A social login sent to the server: the provider's token, the user's id there, and the SDK version.
 */
class LoginInfo {
    @SerializedName("id") var id: String? = null
    @SerializedName("user_id_social") var userIdSocial: String? = null
    @SerializedName("sdk_version") var sdkVersion: String? = null
    /**
     * Gson leaves null fields out by default, but force_refresh is a Boolean and is always sent.
     */
    @SerializedName("force_refresh") var forceRefresh: Boolean = false
}
