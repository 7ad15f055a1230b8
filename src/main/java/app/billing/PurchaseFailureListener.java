/*
 * Failure callback for a Huawei IAP task that logs the error and hands it to the shared Pay
 * object's error handler. IAP API errors pass their own status code, and any other exception
 * passes -1.
 */
package app.billing;

import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hms.iap.IapApiException;

import tortafen.octomobsdk.features.billing.Pay;

public final class PurchaseFailureListener implements OnFailureListener {
    public final Pay pay;

    public PurchaseFailureListener(Pay pay) {
        this.pay = pay;
    }

    @Override
    public final void onFailure(Exception e) {
        // Only IapApiException carries a status, so only it can supply a real return code.
        if (e instanceof IapApiException) {
            var apiException = (IapApiException) e;
            var status = apiException.getStatus();
            var returnCode = apiException.getStatusCode();
            Log.e("TortaFen.Pay", "HUAWEI payment obtain FILED " + status + " " + returnCode);
            pay.onErrorProcess$octomobsdk_release(returnCode, e);
        } else {
            e.printStackTrace();
            // -1 is the code sent for non-IAP failures, which have no status code.
            pay.onErrorProcess$octomobsdk_release(-1, e);
        }
    }
}
