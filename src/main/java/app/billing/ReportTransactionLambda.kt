/*
 * Confirms a billing transaction with the backend, pairing the sku with the Pay's current
 * transaction id, read at call time, and the platform and bundle from PrefGame.
 */
package app.billing

import app.api.TortaFenApi
import app.model.stub.BillingConfirmRequest
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.shared.PrefGame

class ReportTransactionLambda(private val pay: Pay, private val sku: String): (TortaFenApi) -> Unit {
    override fun invoke(tortaFenApi: TortaFenApi) {
        tortaFenApi.confirmBilling(
            PrefGame.platform,
            BillingConfirmRequest(pay.currentTransactionId, sku),
            PrefGame.gameBundle
        )
    }
}
