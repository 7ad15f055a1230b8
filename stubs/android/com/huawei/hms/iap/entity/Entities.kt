// Stand-in for Huawei IAP's request and result types.
package com.huawei.hms.iap.entity

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import org.json.JSONObject

class Status(val statusCode: Int, private val resolution: Intent?) {
    fun hasResolution() = resolution != null

    @Throws(IntentSender.SendIntentException::class)
    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(resolution ?: throw IntentSender.SendIntentException("No resolution"), requestCode)
    }
}

class PurchaseIntentResult(val status: Status)

class PurchaseResultInfo(val returnCode: Int, val inAppPurchaseData: String, val inAppDataSignature: String)

class OwnedPurchasesReq {
    var priceType: Int = 0
}

class OwnedPurchasesResult(val inAppPurchaseDataList: List<String>?, val inAppSignature: List<String>?)

class ConsumeOwnedPurchaseReq {
    var purchaseToken: String? = null
}

class ConsumeOwnedPurchaseResult

/** Reads a purchase's JSON; malformed JSON throws JSONException. */
class InAppPurchaseData(json: String) {
    private val data = JSONObject(json)
    val purchaseToken: String get() = data.getString("purchaseToken")
    val purchaseState: Int get() = data.optInt("purchaseState", 0)
}
