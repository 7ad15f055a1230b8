package tortafen.octomobsdk.features.billing

import android.content.Intent
import android.util.Log

import androidx.fragment.app.FragmentActivity

import app.core.api.ApiClient
import app.error.AppException
import app.core.features.billing.BillingTransactionRequest
import app.billing.HuaweiPurchaseData
import app.core.features.billing.InAppPurchaseHandler
import app.core.features.billing.OwnedPurchasesSuccessListener
import app.core.features.billing.PayRequestCallback
import app.core.features.billing.PayResultCallback
import app.core.features.billing.ProductDetails
import app.billing.PurchaseFailureListener
import app.core.features.billing.PurchaseVerificationRequest
import app.billing.ResetPendingFlag
import app.core.features.billing.StandalonePayAction
import app.core.features.billing.StandalonePayResultCallback
import ui.pay.PayDialog
import app.connectivity.InternetChecker
import app.core.util.formatBack
import app.presenter.hasSession
import app.presenter.showPayDialog

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.gson.Gson
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.PurchaseResultInfo

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType

class Pay(private val callBack: TortaFen.TortaFenCallBack?) {
    private var onReady: (() -> Unit)? = null
    private var onRestored: (() -> Unit)? = null
    internal lateinit var activity: FragmentActivity
    private lateinit var bp: BillingProcessor
    var currentTransactionId: Long? = null
    private var isProcess = false
    private var isProcessTransaction = false

    internal fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (::bp.isInitialized)
            bp.handleActivityResult(requestCode, resultCode, data)
        if (requestCode != 6666)
            return

        if (data == null)
            Log.e("Huawei onActivityResult", "data is null")
        else {
            val man: PurchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data)
            when (man.returnCode) {
                -1 -> {
                    Log.e("TortaFen.Pay", "HUAWEI payment failed ${man.returnCode}")
                    onErrorProcess(man.returnCode, AppException("HUAWEI payment failed"))
                    val ownedPurchasesReq = OwnedPurchasesReq()
                    ownedPurchasesReq.priceType = 1
                    Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq)
                        .addOnSuccessListener(OwnedPurchasesSuccessListener(this))
                        .addOnFailureListener(PurchaseFailureListener(this))
                }
                0 -> {
                    val inAppPurchaseData: String = man.inAppPurchaseData
                    val inAppPurchaseDataSignature = man.inAppDataSignature
                    InAppPurchaseHandler.handle(this, inAppPurchaseData)

                    val huaweiPurchaseData = Gson().fromJson(man.inAppPurchaseData, HuaweiPurchaseData::class.java)
                    huaweiPurchaseData.productId?.let {
                        completePurchase(it, Transaction().mapTransaction(huaweiPurchaseData))
                    }
                }
                60000 -> {
                    Log.e("TortaFen.Pay", "HUAWEI payment was cancelled by user ${man.returnCode}")
                    onErrorProcess(man.returnCode, AppException("HUAWEI payment was cancelled by user"))
                }
                60051 -> {
                    Log.e("TortaFen.Pay", "HUAWEI product owned ${man.returnCode}")
                    onErrorProcess(man.returnCode, AppException("HUAWEI product owned"))
                    try {
                        val inAppPurchaseData = man.inAppPurchaseData
                        InAppPurchaseHandler.handle(this, inAppPurchaseData)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                else -> {
                    Log.e("TortaFen.Pay", "HUAWEI order unknown result ${man.returnCode}")
                    onErrorProcess(man.returnCode, AppException("HUAWEI order unknown result"))
                }
            }
        }
    }

    internal fun onErrorProcess(errorCode: Int, error: Throwable?) {
        callBack?.onPayError(errorCode, error)
        isProcess = false
        isProcessTransaction = false
        sendAnalyticEvent("billing_error", "errorCode=$errorCode ${error?.message}")
    }

    private fun checkBillingReady(): Boolean {
        val check = ::bp.isInitialized
        return if (!check && PrefGame.instance.getPublishType2() == PublishType.GOOGLE) {
            Log.e("TortaFen.Pay", "Call register(activity) method first.")
            false
        } else {
            true
        }
    }

    internal fun completePurchase(productId: String, details: TransactionDetails?) {
        completePurchase(productId, Transaction().mapTransaction(details))
    }

    internal fun completePurchase(productId: String, transaction: Transaction?) {
        val purchaseToken = transaction?.purchaseToken
        if (PrefGame.instance.getPublishType2() == PublishType.GOOGLE || PrefGame.instance.getPublishType2() == PublishType.HUAWEI) {
            if (currentTransactionId == null) {
                Log.e("TortaFen.Pay", "Can not verify payment without internal transaction id")
            } else if (purchaseToken != null) {
                val data = PurchaseVerificationRequest(this, purchaseToken)
                ApiClient.service.call("https://core.", data)
            } else {
                Log.e("TortaFen.Pay", "Can not verify payment without purchase token")
            }
        }
        callBack?.onPurchased(productId, transaction)
        isProcess = false
        isProcessTransaction = false
        sendAnalyticEvent("billing_purchase", transaction)
    }

    internal fun consume(skuId: String): Boolean {
        return if (!checkBillingReady()) {
            false
        } else {
            bp.consumePurchase(skuId)
        }
    }

    internal fun purchase(skuId: String, payload: Long, type: String): Boolean {
        return if (!checkBillingReady()) {
            false
        } else {
            currentTransactionId = payload
            isProcess = false
            bp.purchase(activity, skuId, payload.toString())
        }
    }

    internal fun purchaseDetails(skuId: String): ProductDetails? {
        if (!checkBillingReady()) {
            return null
        }

        val skuDetails = bp.getPurchaseListingDetails(skuId)
        return ProductDetails().fromSkuDetails(skuDetails)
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

    internal fun subscriptionDetails(skuId: String): ProductDetails? {
        if (!checkBillingReady()) {
            return null
        }

        val skuDetails = bp.getSubscriptionListingDetails(skuId)
        return ProductDetails().fromSkuDetails(skuDetails)
    }

    internal fun restore(): Boolean {
        return if (!checkBillingReady()) {
            false
        } else {
            bp.loadOwnedPurchasesFromGoogle()
        }
    }

    internal fun registerBilling(activity: FragmentActivity) {
        this.activity = activity
        var strLicense: String? = null
        val licenseKey = PrefUser.googleBillingLicenseKey
        if (licenseKey != null) {
            strLicense = licenseKey.formatBack()
        }
        bp = BillingProcessor(activity, strLicense, object : BillingProcessor.IBillingHandler {
            override fun onProductPurchased(productId: String, details: TransactionDetails?) {
                consume(productId)
                completePurchase(productId, details)
            }

            override fun onPurchaseHistoryRestored() {
                onRestored?.invoke()
                isProcess = false
                isProcessTransaction = false
                sendAnalyticEvent("onPurchaseHistoryRestored")
            }

            override fun onBillingError(errorCode: Int, error: Throwable?) {
                onErrorProcess(errorCode, error)
            }

            override fun onBillingInitialized() {
                onReady?.invoke()
                callBack?.onPayReady()
                isProcess = false
                isProcessTransaction = false
                sendAnalyticEvent("onBillingInitialized")
            }
        })
        bp.initialize()
        restore()
    }

    fun pay(skuId: String? = null, data: BillingTransitData? = null) {
        if (!hasSession()) {
            Log.e("TortaFen.Pay", "Sdk isn't ready yet. Please wait for UserId callback")
            return
        }

        if (!checkBillingReady()) {
            return
        }

        if (isProcess) {
            Log.e("TortaFen.Pay", "Billing process already started. Please, wait until complete.")
            return
        }

        isProcess = true
        InternetChecker { isOnline ->
            if (isOnline)
                if (skuId == null) {
                    showPayDialog(activity, data, null, ResetPendingFlag(this), PayResultCallback(this))
                }
                else if (PrefGame.instance.getPublishType2() == PublishType.STANDALONE) {
                    showPayDialog(activity, data, skuId, StandalonePayAction(this), StandalonePayResultCallback(this))
                }
                else {
                    val data = PayRequestCallback(this)
                    ApiClient.service.call("https://core.", data)
                }
            else {
                Log.w("TortaFen.Pay", "Internet connection required")
                callBack?.onPayError(503, AppException("Internet connection required."))
            }
        }
    }

    // Consumes a leftover Google purchase of the same product, shows the dialog's progress and asks the server for a transaction.
    private fun initBillingTransaction(skuId: String, amount: Int, currency: String, description: String) {
        if (isProcessTransaction) {
            Log.e("TortaFen.Pay", "Billing transaction process already started. Please, wait until complete.")
        } else {
            if (PrefGame.instance.getPublishType2() == PublishType.GOOGLE) {
                if (bp.isPurchased(skuId)) {
                    consume(skuId)
                }
            }
            val fragment = activity.supportFragmentManager?.findFragmentByTag("Pay")
            val payDialog = fragment as? PayDialog
            payDialog?.setLoading(true)
            ApiClient.service.call("https://core.", BillingTransactionRequest(this, amount, description, skuId, currency, payDialog))
        }
    }
}
