/*
 * Walks the owned-purchases result from Huawei IAP, parsing each purchase JSON in turn and
 * reporting parse errors to Pay.
 */
package app.billing

import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import tortafen.octomobsdk.features.billing.Pay
import org.json.JSONException

class OwnedPurchasesListener(private val pay: Pay): OnSuccessListener<OwnedPurchasesResult> {
    override fun onSuccess(result: OwnedPurchasesResult?) {
        // A null result or a null purchase list ends the call without reporting anything.
        if (result == null || result.inAppPurchaseDataList == null) {
            return
        }
        var i = 0
        val listSize = result.inAppPurchaseDataList!!.size
        while (i < listSize) {
            val inAppPurchaseDataStr = result.inAppPurchaseDataList!![i]
            val inAppSignature = result.inAppSignature!![i]
            // A JSONException on one entry reports error code -1, and the loop then moves on to
            // the next index.
            try {
                InAppPurchaseData(inAppPurchaseDataStr).purchaseState
            } catch (e: JSONException) {
                e.printStackTrace()
                pay.onErrorProcess(errorCode = -1, throwable = e)
            }
            i++
        }
    }
}
