/*
 * Holds one purchase record as mutable nullable fields, filled in place by one of two
 * mapTransaction overloads: one reads a TransactionDetails purchase, the other a
 * HuaweiPurchaseData purchase. Each overload writes into the receiver and returns that same
 * instance, or returns null and leaves the fields untouched when its input is null. getState
 * converts the library's PurchaseState into PurchaseStatus for the first overload. Because mapping
 * overwrites the receiver, mapping two purchases into one instance leaves only the second.
 */
package tortafen.octomobsdk.features.billing

import app.billing.HuaweiPurchaseData
import app.billing.PurchaseStatus
import com.anjlab.android.iab.v3.PurchaseState
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.gson.Gson
import java.util.Date
import java.util.Locale

/**
 * More information about: [com.anjlab.android.iab.v3.TransactionDetails]
 */

data class Transaction(

    var responseData: String? = null,

    var signature: String? = null,

    var orderId: String? = null,

    var packageName: String? = null,

    var productId: String? = null,

    var purchaseTime: Date? = null,

    var purchaseState: PurchaseStatus? = null,

    var developerPayload: String? = null,

    var purchaseToken: String? = null,

    var autoRenewing: Boolean? = null
) {

    /**
     * Converts each library state to the PurchaseStatus constant of the same name; a null state
     * falls through to the trailing return null.
     */
    private fun getState(state: PurchaseState?): PurchaseStatus? {
        when (state) {
            PurchaseState.Canceled -> return PurchaseStatus.Canceled
            PurchaseState.PurchasedSuccessfully -> return PurchaseStatus.PurchasedSuccessfully
            PurchaseState.Refunded -> return PurchaseStatus.Refunded
            PurchaseState.SubscriptionExpired -> return PurchaseStatus.SubscriptionExpired
            null -> {}
        }
        return null
    }

    override fun toString(): String {
        // Locale.US keeps the layout stable across device locales; a null field prints as "null",
        // and purchaseTime prints through Date's own toString.
        return String.format(
            Locale.US,
            "%s purchased at %s(%s). Token: %s, Signature: %s",
            productId,
            purchaseTime,
            orderId,
            purchaseToken,
            signature
        )
    }

    /**
     * Copies the signature and raw response from purchaseInfo, and all other fields from its
     * nested purchaseData.
     */
    internal fun mapTransaction(details: TransactionDetails?): Transaction? {
        if (details == null) return null
        val purchaseData = details.purchaseInfo.purchaseData
        this.responseData = details.purchaseInfo.responseData
        this.signature = details.purchaseInfo.signature
        this.orderId = purchaseData.orderId
        this.packageName = purchaseData.packageName
        this.productId = purchaseData.productId
        this.purchaseTime = purchaseData.purchaseTime
        this.purchaseState = getState(purchaseData.purchaseState)
        this.developerPayload = purchaseData.developerPayload
        this.purchaseToken = purchaseData.purchaseToken
        this.autoRenewing = purchaseData.autoRenewing
        return this
    }

    /**
     * Fills every field except signature, which keeps whatever value this instance already held.
     */
    internal fun mapTransaction(purchaseData: HuaweiPurchaseData?): Transaction? {
        if (purchaseData == null) return null
        // responseData here is the Gson JSON of the whole purchase object rather than a raw server
        // response.
        this.responseData = Gson().toJson(purchaseData)
        this.orderId = purchaseData.orderId
        this.packageName = purchaseData.packageName
        this.productId = purchaseData.productId
        // Without a purchase time the current time is kept
        this.purchaseTime = Date().apply { purchaseData.purchaseTime?.let { this.time = it.toLong() } }
        // The state is set to PurchasedSuccessfully whatever the input holds.
        this.purchaseState = PurchaseStatus.PurchasedSuccessfully
        this.developerPayload = purchaseData.developerPayload
        this.purchaseToken = purchaseData.purchaseToken
        // True only when renewStatus converts to 2; for example 1 or a null renewStatus yields
        // false.
        this.autoRenewing = purchaseData.renewStatus?.toInt() == 2
        return this
    }

}
