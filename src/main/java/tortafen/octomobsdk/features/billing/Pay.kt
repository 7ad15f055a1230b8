/*
 * Drives in-app payments over two stores: Google purchases go through an anjlab BillingProcessor
 * built in registerBilling, and Huawei results arrive through activityResult. pay is the entry
 * point; it checks the session, billing readiness and connectivity, then either opens the pay
 * dialog or passes a PurchaseContext to a server request. initBillingTransaction asks the server
 * for a transaction. Store outcomes end in completePurchase or onErrorProcess, which notify the
 * callback, clear the isProcessing and isProcessingTransaction flags and send an analytics event.
 * registerBilling must run before anything that touches activity or bp.
 */
package tortafen.octomobsdk.features.billing

import android.content.Intent
import android.util.Log

import androidx.fragment.app.FragmentActivity

import app.api.TortaFenApi
import app.error.AppException
import app.billing.BillingInitLambda
import app.billing.BillingInitRetryLambda
import app.billing.OwnedPurchasesListener
import app.billing.PurchaseContext
import app.billing.PurchaseRequestHandler
import app.billing.PurchaseRequestLambda
import app.billing.ReportTransactionLambda
import app.billing.ResetPurchaseFlagLambda
import app.billing.Sku
import app.billing.consumeHuawei
import app.billing.HuaweiPurchaseData
import app.billing.PurchaseFailureListener
import app.billing.ResetPendingFlag
import ui.pay.PayDialog
import app.connectivity.InternetChecker
import app.connectivity.formatBack
import app.presenter.hasSession
import app.presenter.showPayDialog

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.gson.Gson
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.PurchaseResultInfo

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.BILLING_ERROR
import tortafen.octomobsdk.events.BILLING_PURCHASE
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType

/**
 * callBack may be null; every notification uses a safe call, so with null the flags and analytics
 * still update but nobody is told.
 */
class Pay(private val callBack: TortaFen.TortaFenCallBack?) {
    /**
     * Invoked, when non-null, from onBillingInitialized and onPurchaseHistoryRestored in the
     * handler that registerBilling installs.
     */
    private var onReady: (() -> Unit)? = null
    private var onRestored: (() -> Unit)? = null
    internal lateinit var activity: FragmentActivity
    private lateinit var bp: BillingProcessor
    /**
     * Set by purchase from its payload; completePurchase will not report to the server while this
     * is null.
     */
    var currentTransactionId: Long? = null
    /**
     * Re-entry guard for pay: set before the connectivity check and cleared by completePurchase,
     * onErrorProcess, the restore and init callbacks, purchase and the offline branch.
     */
    internal var isProcessing = false
    /**
     * Re-entry guard for initBillingTransaction, cleared by completePurchase, onErrorProcess and
     * the restore and init callbacks.
     */
    internal var isProcessingTransaction = false

    internal fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // bp sees every activity result first so Google flows can finish; the ::bp check avoids
        // touching the lateinit before registerBilling.
        if (::bp.isInitialized)
            bp.handleActivityResult(requestCode, resultCode, data)
        // Only request code 6666 is parsed as a Huawei payment result; any other code stops after
        // the Google handler.
        if (requestCode != 6666)
            return

        // A null intent is only logged: no callback fires and isProcessing stays set.
        if (data == null)
            Log.e("Huawei onActivityResult", "data is null")
        else {
            val purchaseResult: PurchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data)
            when (purchaseResult.returnCode) {
                -1 -> {
                    Log.e("TortaFen.Pay", "HUAWEI payment failed ${purchaseResult.returnCode}")
                    onErrorProcess(purchaseResult.returnCode, AppException("HUAWEI payment failed"))
                    val ownedPurchasesReq = OwnedPurchasesReq()
                    ownedPurchasesReq.priceType = 1
                    Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq)
                        .addOnSuccessListener(OwnedPurchasesListener(this))
                        .addOnFailureListener(PurchaseFailureListener(this))
                }
                // The purchase data is consumed first, then parsed into HuaweiPurchaseData and
                // mapped to a Transaction. If productId is null, completePurchase is skipped, so
                // no onPurchased is sent and the flags stay set.
                0 -> {
                    val inAppPurchaseData: String = purchaseResult.inAppPurchaseData
                    consumeHuawei(inAppPurchaseData)

                    val huaweiPurchaseData = Gson().fromJson(purchaseResult.inAppPurchaseData, HuaweiPurchaseData::class.java)
                    huaweiPurchaseData.productId?.let {
                        completePurchase(it, Transaction().mapTransaction(huaweiPurchaseData))
                    }
                }
                60000 -> {
                    Log.e("TortaFen.Pay", "HUAWEI payment was cancelled by user ${purchaseResult.returnCode}")
                    onErrorProcess(purchaseResult.returnCode, AppException("HUAWEI payment was cancelled by user"))
                }
                60051 -> {
                    Log.e("TortaFen.Pay", "HUAWEI product owned ${purchaseResult.returnCode}")
                    onErrorProcess(purchaseResult.returnCode, AppException("HUAWEI product owned"))
                    // The owned item is consumed after the error is reported; any exception is
                    // printed so it never escapes activityResult.
                    try {
                        val inAppPurchaseData = purchaseResult.inAppPurchaseData
                        consumeHuawei(inAppPurchaseData)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                else -> {
                    Log.e("TortaFen.Pay", "HUAWEI order unknown result ${purchaseResult.returnCode}")
                    onErrorProcess(purchaseResult.returnCode, AppException("HUAWEI order unknown result"))
                }
            }
        }
    }

    /**
     * Shared failure exit. For example, code 60000 with the cancel exception sends
     * "errorCode=60000 HUAWEI payment was cancelled by user"; with a null throwable the message
     * part becomes the text null.
     */
    internal fun onErrorProcess(errorCode: Int, throwable: Throwable?) {
        callBack?.onPayError(errorCode, throwable)
        isProcessing = false
        isProcessingTransaction = false
        sendAnalyticEvent(BILLING_ERROR, "errorCode=$errorCode ${throwable?.message}")
    }

    /**
     * Returns false only when bp was never created and the publish type is GOOGLE; other publish
     * types pass this check even without bp.
     */
    private fun checkBillingReady(): Boolean {
        val check = ::bp.isInitialized
        return if (!check && PrefGame.publishType == PublishType.GOOGLE) {
            Log.e("TortaFen.Pay", "Call register(activity) method first.")
            false
        } else {
            true
        }
    }

    /**
     * Google path: converts the anjlab TransactionDetails into the SDK's Transaction and continues
     * on the shared path.
     */
    internal fun completePurchase(productId: String, details: TransactionDetails?) {
        completePurchase(productId, Transaction().mapTransaction(details))
    }

    /**
     * The server report runs only for GOOGLE or HUAWEI, and only when both currentTransactionId
     * and a purchase token exist; otherwise the reason is just logged. onPurchased, the flag reset
     * and analytics run in every case, even when transaction is null.
     */
    internal fun completePurchase(productId: String, transaction: Transaction?) {
        val purchaseToken = transaction?.purchaseToken
        if (PrefGame.publishType == PublishType.GOOGLE || PrefGame.publishType == PublishType.HUAWEI) {
            if (currentTransactionId == null) {
                Log.e("TortaFen.Pay", "Can not verify payment without internal transaction id")
            } else if (purchaseToken != null) {
                TortaFenApi.withApi("https://core.", ReportTransactionLambda(this, purchaseToken))
            } else {
                Log.e("TortaFen.Pay", "Can not verify payment without purchase token")
            }
        }
        callBack?.onPurchased(productId, transaction)
        isProcessing = false
        isProcessingTransaction = false
        sendAnalyticEvent(BILLING_PURCHASE, transaction)
    }

    internal fun consume(skuId: String): Boolean {
        return if (!checkBillingReady()) {
            false
        } else {
            bp.consumePurchase(skuId)
        }
    }

    /**
     * The payload becomes currentTransactionId and is also passed to bp as the developer payload
     * string. Returns bp's result, or false when billing isn't ready.
     */
    internal fun purchase(skuId: String, payload: Long, type: String): Boolean {
        return if (!checkBillingReady()) {
            false
        } else {
            currentTransactionId = payload
            isProcessing = false
            bp.purchase(activity, skuId, payload.toString())
        }
    }

    /**
     * Returns null when billing isn't ready; otherwise wraps bp's listing details in a new Sku.
     */
    internal fun purchaseDetails(skuId: String): Sku? {
        if (!checkBillingReady()) {
            return null
        }

        val skuDetails = bp.getPurchaseListingDetails(skuId)
        return Sku().fromSkuDetails(skuDetails)
    }

    internal fun unRegister() {
        if (bp.isInitialized) {
            bp.release()
        }
    }

    internal fun subscribe(skuId: String): Boolean {
        return if (!checkBillingReady()) {
            false
        } else {
            bp.subscribe(activity, skuId)
        }
    }

    internal fun subscriptionDetails(skuId: String): Sku? {
        if (!checkBillingReady()) {
            return null
        }

        val skuDetails = bp.getSubscriptionListingDetails(skuId)
        return Sku().fromSkuDetails(skuDetails)
    }

    /**
     * Reloads owned purchases from Google through bp; registerBilling calls this right after
     * initialize.
     */
    internal fun restore(): Boolean {
        return if (!checkBillingReady()) {
            false
        } else {
            bp.loadOwnedPurchasesFromGoogle()
        }
    }

    /**
     * The license key, when one is saved, is converted with formatBack; otherwise bp is built with
     * a null key. The handler routes every store event back into this class.
     */
    internal fun registerBilling(activity: FragmentActivity) {
        this.activity = activity
        var strLicense: String? = null
        val licenseKey = PrefUser.googleBillingLicenseKey
        if (licenseKey != null) {
            strLicense = licenseKey.formatBack()
        }
        bp = BillingProcessor(activity, strLicense, object : BillingProcessor.IBillingHandler {
            // Consumes the product before reporting it, so a consumable can be bought again, then
            // completes the purchase.
            override fun onProductPurchased(productId: String, details: TransactionDetails?) {
                consume(productId)
                completePurchase(productId, details)
            }

            override fun onPurchaseHistoryRestored() {
                onRestored?.invoke()
                isProcessing = false
                isProcessingTransaction = false
                sendAnalyticEvent("onPurchaseHistoryRestored")
            }

            override fun onBillingError(errorCode: Int, error: Throwable?) {
                onErrorProcess(errorCode, error)
            }

            override fun onBillingInitialized() {
                onReady?.invoke()
                callBack?.onPayReady()
                isProcessing = false
                isProcessingTransaction = false
                sendAnalyticEvent("onBillingInitialized")
            }
        })
        bp.initialize()
        restore()
    }

    /**
     * Guards run in order: session, billing readiness, then the re-entry flag. Each failing guard
     * only logs and returns without any callback.
     */
    fun pay(skuId: String? = null, data: BillingTransitData? = null) {
        if (!hasSession()) {
            Log.e("TortaFen.Pay", "Sdk isn't ready yet. Please wait for UserId callback")
            return
        }

        if (!checkBillingReady()) {
            return
        }

        if (isProcessing) {
            Log.e("TortaFen.Pay", "Billing process already started. Please, wait until complete.")
            return
        }

        // Set before the asynchronous check, so a second pay call made during it is rejected.
        isProcessing = true
        InternetChecker { isOnline ->
            if (isOnline)
                // With no skuId the dialog opens without a product. A STANDALONE build with a
                // skuId opens the dialog with it. Any other build with a skuId sends a
                // PurchaseRequestLambda to the server.
                if (skuId == null) {
                    activity.showPayDialog(data, null, ResetPendingFlag(PurchaseContext(this)), BillingInitLambda(PurchaseContext(this)))
                }
                else if (PrefGame.publishType == PublishType.STANDALONE) {
                    activity.showPayDialog(data, skuId, ResetPurchaseFlagLambda(PurchaseContext(this)), BillingInitRetryLambda(PurchaseContext(this)))
                }
                else {
                    TortaFenApi.withApi("https://core.", PurchaseRequestLambda(PurchaseContext(this, skuId, data)))
                }
            else {
                // Only isProcessing is reset here, and onPayError gets 503 directly rather than
                // through onErrorProcess, so no analytics event is sent.
                Log.w("TortaFen.Pay", "Internet connection required")
                isProcessing = false
                callBack?.onPayError(503, AppException("Internet connection required."))
            }
        }
    }

    // Consumes a leftover Google purchase of the same product, shows the dialog's progress and asks the server for a transaction.
    internal fun initBillingTransaction(sku: String, accountId: Int, type: String, sessionId: String) {
        if (isProcessingTransaction) {
            Log.e("TortaFen.Pay", "Billing transaction process already started. Please, wait until complete.")
        } else {
            if (PrefGame.publishType == PublishType.GOOGLE) {
                if (bp.isPurchased(sku)) {
                    consume(sku)
                }
            }
            // The dialog is found by the tag Pay; if it isn't shown, payDialog is null and the
            // request still goes ahead without a loading state.
            val fragment = activity.supportFragmentManager?.findFragmentByTag("Pay")
            val payDialog = fragment as? PayDialog
            payDialog?.setLoading(true)
            TortaFenApi.withApi("https://core.", PurchaseRequestHandler(this, accountId, sessionId, sku, type, payDialog))
        }
    }
}
