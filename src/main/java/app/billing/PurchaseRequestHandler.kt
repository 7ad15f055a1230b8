/*
 * Starts a store purchase once the server opens a transaction. invoke marks pay as processing and
 * posts a PurchaseRequest with the session id. Given a transaction id, it branches on
 * PrefGame.publishType: Google hands off to pay.purchase, Huawei launches an IAP purchase intent
 * whose listeners receive pay, and other types record the id and complete at once.
 */
package app.billing

import app.presenter.thenApi
import app.api.TortaFenApi
import app.model.stub.PurchaseRequest
import com.huawei.hmf.tasks.Task
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PublishType
import ui.pay.PayDialog

/**
 * Opens a server transaction for the sku, then completes the purchase through the store that
 * matches the publish type.
 */
class PurchaseRequestHandler(
    private val pay: Pay,
    private val accountId: Int,
    private val sessionId: String,
    private val sku: String,
    private val type: String,
    private val callback: PayDialog?,
) : (TortaFenApi) -> Unit {

    override fun invoke(tortaFenApi: TortaFenApi) {
        // Set before the network call; in this handler only the error branch clears it.
        pay.isProcessingTransaction = true

            // The boolean is true only when the publish type is STANDALONE.
            tortaFenApi.purchase(
                PurchaseRequest(
                    accountId,
                    PrefGame.publishType === PublishType.STANDALONE
                ),
                sessionId
            ).thenApi(
            onSuccess = { response ->
                if (response.transactionId != null) {
                    val orderId = response.transactionId.toLong()
                    // Google goes through pay.purchase, which takes the sku and type as well as the
                    // order id.
                    if (PrefGame.publishType == PublishType.GOOGLE) {
                        pay.purchase(sku, orderId, type)
                    } else if (PrefGame.publishType === PublishType.HUAWEI) {
                        // Huawei and the fallback branch store the id on pay, whereas Google
                        // receives it as an argument.
                        pay.currentTransactionId = orderId

                        // Shadows the Long orderId with its String form for the payload.
                        val orderId = orderId.toString()

                        // Huawei purchase: the order id travels as the developer payload
                        val req = PurchaseIntentReq()
                        req.setProductId(sku)
                        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE)
                        req.setDeveloperPayload(orderId)
                        val task: Task<PurchaseIntentResult> = Iap.getIapClient(pay.activity)
                            .createPurchaseIntent(req)
                        task.addOnSuccessListener(PurchaseSuccessListener(pay)).addOnFailureListener(
                            PurchaseFailureListener(pay)
                        )
                    } else {
                        pay.currentTransactionId = orderId
                        // The fallback completes at once, with no store Transaction.
                        pay.completePurchase(sku, null as Transaction?)
                    }
                    // Runs as soon as the store flow has been started, not when it finishes.
                    callback?.setLoading(false)
                }
            },
            onError = {
                pay.isProcessingTransaction = false
                callback?.setLoading(false)
            })
    }
}
