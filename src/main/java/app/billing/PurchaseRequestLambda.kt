/*
 * Asks the backend to create a payment session for the owner's sku and pending transaction data.
 * When the server returns a session id and picks a pack, a consumable billing transaction starts
 * with that pack's account and session id; otherwise the pay processing flag is cleared.
 */
package app.billing

import app.presenter.thenApi
import app.api.TortaFenApi
import android.util.Log
import app.model.stub.SessionRequest
import app.model.stub.SessionRequestData
import app.presenter.createPaymentSessionWithDefaults
import tortafen.octomobsdk.shared.PrefSession

class PurchaseRequestLambda(private val owner: PurchaseContext): (TortaFenApi) -> Unit {
    override fun invoke(tortaFenApi: TortaFenApi) {
        val gameId = PrefSession.gameId
        val gameRequest = SessionRequest(data = SessionRequestData(data = owner.transaction?.data, productId = owner.sku))
        val payCall = tortaFenApi.createPaymentSessionWithDefaults(sessionRequest = gameRequest, gameId = gameId)
        payCall.thenApi ({ balanceResponse ->
            if (balanceResponse.id != null && (balanceResponse.selectedPack?.accountId ?: 0) > 0) {
                owner.pay.initBillingTransaction(
                    sku = owner.sku,
                    accountId = balanceResponse.selectedPack!!.accountId,
                    type = ProductType.CONSUMABLE.code,
                    sessionId = balanceResponse.id!!
                )
            } else {
                Log.e("TortaFen.Pay", "Selected pack is null. Abort mission")
                owner.pay.isProcessing = false
            }
        }, {
            // The second thenApi callback also clears the flag, so isProcessing is not left set on
            // that path.
            owner.pay.isProcessing = false
        })
    }
}
