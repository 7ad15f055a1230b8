/*
 * Gson model of the payment-session reply: a session id and an optional selected pack.
 */
package app.billing.session

import com.google.gson.annotations.SerializedName

data class PaymentSessionResponse(
    @SerializedName("id") val id: String? = null,
    @SerializedName("selected_pack") val selectedPack: AccountInfo? = null
)
