package ui.pay

import app.core.model.OctoMobApi
import app.model.stub.SessionRequest
import app.model.stub.SessionRequestData
import app.presenter.makeGone
import app.presenter.requestWithDefaults
import app.presenter.thenLaunchApi
import kotlinx.android.synthetic.main.dialog_pay.*
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession

/**
 * Requests a payment session and, on success, binds the pay web view to it.
 */
class CreateSessionAction(
    private val dialog: PayDialog
) : (OctoMobApi) -> Unit {
    override fun invoke(tortaFenApi: OctoMobApi) {
        val gameId = PrefSession.getGameId2()
        tortaFenApi
            .requestWithDefaults(
                payload = SessionRequest(
                    data = SessionRequestData(
                        locale = dialog.billingData?.data,
                        userId = dialog.userId,
                    )
                ),
                gameId = gameId,
            )
            .thenLaunchApi(
                onSuccess = { session ->
                    dialog.pb.makeGone()
                    dialog.sessionId = session.id
                    dialog.wv.apply {
                        setParent(dialog)
                        loadUrl("https://core.${TortaFen.getInstance().baseUrl}/payment-sessions/${session.id}/window")
                    }
                    if (dialog.sessionId != null) {
                        dialog.wv.onSkuSelected =
                            { sku, price, type ->
                                dialog.payListener(
                                    sku,
                                    price,
                                    type,
                                    dialog.sessionId!!
                                )
                            }

                    }
                },
                onError = EmptyResultCallback
            )
    }
}
