/*
 * Body sent under the request's d key; its social, device and user sections all default to null.
 */
package app.analytics.model

import com.google.gson.annotations.SerializedName

data class RegisterData(
    @SerializedName("social")
    var social: Social? = null,
    @SerializedName("device")
    var device: Device? = null,
    @SerializedName("user")
    var user: User? = null
)
