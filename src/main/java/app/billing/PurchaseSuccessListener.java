/*
 * Success callback for a Huawei purchase-intent request that starts the returned payment flow on
 * Pay's activity. If the result is null, has no status, or the status has no resolution, nothing
 * happens.
 */
package app.billing;

import android.content.IntentSender;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

import tortafen.octomobsdk.features.billing.Pay;

public final class PurchaseSuccessListener implements OnSuccessListener<PurchaseIntentResult> {
    public final Pay pay;

    public PurchaseSuccessListener(Pay pay) {
        this.pay = pay;
    }

    @Override
    public void onSuccess(PurchaseIntentResult result) {
        var status = result != null ? result.getStatus() : null;
        if (status != null && status.hasResolution()) {
            try {
                // The outcome comes back to that activity's onActivityResult with request code
                // 6666.
                status.startResolutionForResult(pay.getActivity$octomobsdk_release(), 6666);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                // If the intent cannot be sent, the error goes to Pay with code -1.
                pay.onErrorProcess$octomobsdk_release(-1, e);
            }
        }
    }
}
