// Stand-in for Huawei IAP: a purchase intent starts the payment screen for a result (through the
// status's resolution), whose outcome is what a test or the example hands back (purchaseResult);
// owned purchases are the ones paid that way and not yet consumed. Nothing is paid by itself.
package com.huawei.hms.iap

import android.app.Activity
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.iap.entity.Status

class IapApiException(val status: Status, message: String) : Exception(message) {
    val statusCode get() = status.statusCode
}

class IapClient internal constructor(private val activity: Activity) {
    object PriceType {
        const val IN_APP_CONSUMABLE = 0
    }

    fun createPurchaseIntent(req: PurchaseIntentReq): Task<PurchaseIntentResult> =
        Task(PurchaseIntentResult(Status(0, Intent(ACTION_PAY).putExtra("productId", req.productId).putExtra("developerPayload", req.developerPayload))), null)

    fun parsePurchaseResultInfoFromIntent(data: Intent): PurchaseResultInfo {
        val info = PurchaseResultInfo(data.getIntExtra("returnCode", -1), data.getStringExtra("inAppPurchaseData").orEmpty(), data.getStringExtra("inAppDataSignature").orEmpty())
        // Here, parsing a result is what records it as owned, for return codes 0 and 60051.
        if (info.returnCode == 0 || info.returnCode == OWNED) owned.add(info.inAppPurchaseData)
        return info
    }

    fun obtainOwnedPurchases(req: OwnedPurchasesReq): Task<OwnedPurchasesResult> =
        Task(OwnedPurchasesResult(owned.toList(), owned.map { "" }), null)

    fun consumeOwnedPurchase(req: ConsumeOwnedPurchaseReq): Task<ConsumeOwnedPurchaseResult> {
        val purchase = owned.firstOrNull { runCatching { InAppPurchaseData(it).purchaseToken }.getOrNull() == req.purchaseToken }
            ?: return Task(null, IapApiException(Status(NOT_OWNED, null), "Product not owned"))
        owned.remove(purchase)
        return Task(ConsumeOwnedPurchaseResult(), null)
    }

    companion object {
        const val ACTION_PAY = "com.huawei.hms.iap.PAY"
        const val OWNED = 60051
        const val NOT_OWNED = 60052
        /**
         * Shared by all clients for the whole run.
         */
        private val owned = mutableListOf<String>()

        /** The payment screen's result: what a test or the example hands back. */
        @JvmStatic
        fun purchaseResult(returnCode: Int, inAppPurchaseData: String?): Intent =
            Intent().putExtra("returnCode", returnCode).putExtra("inAppPurchaseData", inAppPurchaseData).putExtra("inAppDataSignature", "")
    }
}

object Iap {
    @JvmStatic
    fun getIapClient(activity: Activity) = IapClient(activity)
}
