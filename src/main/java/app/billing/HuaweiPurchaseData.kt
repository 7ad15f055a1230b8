/*
 * Holds a Huawei in-app purchase record for Gson to fill from JSON. Each property reads the JSON
 * key named in its SerializedName annotation, so a property can be renamed without changing the
 * key it reads, but editing the annotation string changes which key is parsed. Every field is
 * nullable with a null default, so a key missing from the JSON leaves its property null instead of
 * failing.
 */
package app.billing

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals and hashCode compare all twenty-one properties. developerPayload is
 * where the order id that PurchaseRequestHandler sets as the payload would appear.
 */
data class HuaweiPurchaseData(
    @SerializedName("country")
    val country: String? = null,

    @SerializedName("purchaseToken")
    val purchaseToken: String? = null,

    @SerializedName("consumptionState")
    val consumptionState: Int? = null,

    @SerializedName("payOrderId")
    val payOrderId: String? = null,

    @SerializedName("productId")
    val productId: String? = null,

    @SerializedName("orderId")
    val orderId: String? = null,

    @SerializedName("kind")
    val kind: Int? = null,

    @SerializedName("developerPayload")
    val developerPayload: String? = null,

    @SerializedName("confirmed")
    val confirmed: Int? = null,

    @SerializedName("productName")
    val productName: String? = null,

    @SerializedName("purchaseType")
    val purchaseType: Int? = null,

    @SerializedName("payType")
    val payType: String? = null,

    @SerializedName("price")
    val price: Int? = null,

    @SerializedName("purchaseTime")
    val purchaseTime: Long? = null,

    @SerializedName("currency")
    val currency: String? = null,

    @SerializedName("packageName")
    val packageName: String? = null,

    @SerializedName("applicationId")
    val applicationId: Int? = null,

    @SerializedName("autoRenewing")
    val autoRenewing: Boolean? = null,

    @SerializedName("purchaseState")
    val purchaseState: Int? = null,

    @SerializedName("purchaseTimeMillis")
    val purchaseTimeMillis: Long? = null,

    @SerializedName("renewStatus")
    val renewStatus: Int? = null) {

    /**
     * Replaces the generated toString with a hand-built one; each value is inserted through a
     * string template, so a null field prints as null.
     */
    override fun toString(): String {
        return "HuaweiInAppPurchaseData(" +
                "country=$country, " +
                "purchaseToken=$purchaseToken, " +
                "consumptionState=$consumptionState, " +
                "payOrderId=$payOrderId, " +
                "productId=$productId, " +
                "orderId=$orderId, " +
                "kind=$kind, " +
                "developerPayload=$developerPayload, " +
                "confirmed=$confirmed, " +
                "productName=$productName, " +
                "purchaseType=$purchaseType, " +
                "payType=$payType, " +
                "price=$price, " +
                "purchaseTime=$purchaseTime, " +
                "currency=$currency, " +
                "packageName=$packageName, " +
                "applicationId=$applicationId, " +
                "autoRenewing=$autoRenewing, " +
                "purchaseState=$purchaseState, " +
                "purchaseTimeMillis=$purchaseTimeMillis" +
                ")"
    }
}
