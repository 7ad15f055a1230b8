/*
 * Turns a failed Huawei IAP task into an error report on the Pay it was built with.
 */
package app.billing

import android.util.Log
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hms.iap.IapApiException
import tortafen.octomobsdk.features.billing.Pay

internal class HuaweiFailureListener(private val pay: Pay) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // Stays -1 unless the exception is an IapApiException, so every failure, typed or not,
        // still reaches onErrorProcess.
        var errorCode = -1
        if (e is IapApiException) {
            val status = e.status
            errorCode = e.statusCode
            Log.e("TortaFen.Pay", "HUAWEI payment FILED ${status} ${errorCode}")
        } else {
            e.printStackTrace()
        }
        pay.onErrorProcess(errorCode = errorCode, throwable = e)
    }
}
