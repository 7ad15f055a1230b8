/*
 * Consumes a Huawei in-app purchase. It takes the purchase token out of the purchase JSON, sends a
 * consume request through the activity's IAP client, and reports failures back to the same Pay.
 * Success is handed to a shared stateless listener that does nothing.
 */
package app.billing

import android.util.Log
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import tortafen.octomobsdk.features.billing.Pay
import org.json.JSONException

fun Pay.consumeHuawei(inAppPurchaseData: String) {
    val consumeOwnedPurchaseReq = ConsumeOwnedPurchaseReq()
    // A malformed purchase JSON does not stop the call; the consume request is still sent, with an
    // empty token.
    val purchaseToken: String = try {
        InAppPurchaseData(inAppPurchaseData).purchaseToken
    } catch (e: JSONException) {
        ""
    }
    consumeOwnedPurchaseReq.purchaseToken = purchaseToken
    val consumeOwnedPurchaseTask = Iap.getIapClient(activity)
        .consumeOwnedPurchase(consumeOwnedPurchaseReq)
    consumeOwnedPurchaseTask.addOnSuccessListener(ConsumeSuccessListener)
        .addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                // Only IAP API failures reach onErrorProcess, carrying the store status code; any
                // other exception is only printed and never reported to Pay.
                if (e is IapApiException) {
                    val returnCode = e.statusCode
                    Log.e("TortaFen.Pay", "HUAWEI payment consume FILED ${e.status} $returnCode")
                    this@consumeHuawei.onErrorProcess(errorCode = returnCode, throwable = e)
                } else {
                    e.printStackTrace()
                }
            }
        })
}

private object ConsumeSuccessListener : OnSuccessListener<ConsumeOwnedPurchaseResult> {
    override fun onSuccess(result: ConsumeOwnedPurchaseResult?) {
        // The consume result is not used
    }
}
