// Stand-in for the anjlab Google Play billing library. It answers unpaid: a purchase is cancelled
// unless a test's own call (acceptPayments) lets the next purchases go through. Products are the
// ones a test registers (addProduct); owned purchases are those paid and not yet consumed.
package com.anjlab.android.iab.v3

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.util.Date
import java.util.UUID

enum class PurchaseState { PurchasedSuccessfully, Canceled, Refunded, SubscriptionExpired }

class PurchaseData(
    val orderId: String, val packageName: String, val productId: String, val purchaseTime: Date,
    val purchaseState: PurchaseState, val developerPayload: String, val purchaseToken: String, val autoRenewing: Boolean
)

class PurchaseInfo(val responseData: String, val signature: String, val purchaseData: PurchaseData)

class TransactionDetails(val purchaseInfo: PurchaseInfo)

class SkuDetails(
    val productId: String, val title: String, val description: String, val isSubscription: Boolean,
    val currency: String, val priceValue: Double, val priceLong: Long, val priceText: String,
    val subscriptionPeriod: String? = null, val subscriptionFreeTrialPeriod: String? = null,
    val haveTrialPeriod: Boolean = false, val introductoryPriceValue: Double = 0.0,
    val introductoryPricePeriod: String? = null, val haveIntroductoryPeriod: Boolean = false,
    val introductoryPriceCycles: Int = 0, val introductoryPriceLong: Long = 0, val introductoryPriceText: String? = null
)

class BillingProcessor(private val context: Context, private val licenseKey: String?, private val handler: IBillingHandler) {
    interface IBillingHandler {
        fun onProductPurchased(productId: String, details: TransactionDetails?)
        fun onPurchaseHistoryRestored()
        fun onBillingError(errorCode: Int, error: Throwable?)
        fun onBillingInitialized()
    }

    var isInitialized = false
        private set

    /**
     * The handler hears of initialization at once, inside this call; the library binds to the Play
     * billing service first and calls onBillingInitialized only once that connection is made.
     */
    fun initialize() {
        isInitialized = true
        handler.onBillingInitialized()
    }

    fun release() {
        isInitialized = false
    }

    /**
     * Always false here, so no activity result is ever handled; the library returns true for its
     * own purchase request code and reads the purchase from that result.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false

    fun loadOwnedPurchasesFromGoogle(): Boolean {
        handler.onPurchaseHistoryRestored()
        return isInitialized
    }

    fun isPurchased(productId: String) = owned.containsKey(productId)

    fun consumePurchase(productId: String) = owned.remove(productId) != null

    fun purchase(activity: Activity, productId: String, developerPayload: String): Boolean {
        if (!paymentsAccepted) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null)
            return false
        }
        val data = PurchaseData(
            "GPA.${UUID.randomUUID()}", context.packageName, productId, Date(),
            PurchaseState.PurchasedSuccessfully, developerPayload, UUID.randomUUID().toString(), false
        )
        val details = TransactionDetails(PurchaseInfo("{\"productId\":\"$productId\"}", "", data))
        owned[productId] = details
        handler.onProductPurchased(productId, details)
        return true
    }

    fun subscribe(activity: Activity, productId: String) = purchase(activity, productId, "")

    /**
     * An unregistered product throws here, whereas the library returns null.
     */
    fun getPurchaseListingDetails(productId: String) = products[productId] ?: throw IllegalArgumentException("Unknown product $productId")

    fun getSubscriptionListingDetails(productId: String) = getPurchaseListingDetails(productId)

    companion object {
        const val BILLING_RESPONSE_RESULT_USER_CANCELED = 1
        private var paymentsAccepted = false
        private val owned = mutableMapOf<String, TransactionDetails>()
        private val products = mutableMapOf<String, SkuDetails>()

        /** Lets the next purchases be paid (true) or cancelled (false): only a test calls this. */
        @JvmStatic
        fun acceptPayments(accept: Boolean) {
            paymentsAccepted = accept
        }

        @JvmStatic
        fun addProduct(details: SkuDetails) {
            products[details.productId] = details
        }
    }
}
