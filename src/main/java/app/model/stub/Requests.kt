/*
 * Gson request and reply bodies for payment sessions, purchases and billing confirmation. Each
 * field's JSON key comes from @SerializedName, and nullable fields default to null.
 */
package app.model.stub

import com.google.gson.annotations.SerializedName

data class SessionRequestData(
    @SerializedName("data") val data: Any? = null,
    @SerializedName("product_id") val productId: String? = null,
    @SerializedName("user_id") val userId: String? = null
)

data class SessionRequest(
    @SerializedName("data") val data: SessionRequestData? = null
)

data class PurchaseRequest(
    @SerializedName("account_id") val accountId: Int,
    @SerializedName("standalone") val standalone: Boolean
)

data class PurchaseResponse(
    @SerializedName("transaction_id") val transactionId: Long? = null
)

/**
 * purchaseToken is required. A null transactionId is left out of the JSON, because Gson skips null
 * fields by default.
 */
data class BillingConfirmRequest(
    @SerializedName("transaction_id") val transactionId: Long?,
    @SerializedName("purchase_token") val purchaseToken: String
)
