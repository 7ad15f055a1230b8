/*
 * Opens a payment session for the pay dialog and then shows its checkout page. It sends the
 * dialog's billing data and user id together with the stored game id. On success it hides the
 * spinner, stores the session id and points the web view at that session's window page. It also
 * routes SKU selections from the page into the dialog's payListener with the session id. On
 * failure it hides the spinner and toasts the error message, or an empty string if there is none.
 */
package ui.pay

import app.presenter.beGone
import app.presenter.thenApi
import app.api.TortaFenApi
import app.model.stub.SessionRequest
import app.model.stub.SessionRequestData
import app.presenter.createPaymentSessionWithDefaults
import kotlinx.android.synthetic.main.dialog_pay.*
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession

class CreateSessionAction(
    private val dialog: PayDialog
) : (TortaFenApi) -> Unit {
    override fun invoke(tortaFenApi: TortaFenApi) {
        val gameId = PrefSession.gameId
        tortaFenApi
            .createPaymentSessionWithDefaults(
                sessionRequest = SessionRequest(
                    data = SessionRequestData(
                        data = dialog.billingData?.data,
                        userId = dialog.userId,
                    )
                ),
                gameId = gameId,
            )
            .thenApi(
                onSuccess = { session ->
                    dialog.pb.beGone()
                    dialog.sessionId = session.id
                    dialog.wv.apply {
                        setParent(dialog)
                        // For session id abc the page is
                        // core.<baseUrl>/payment-sessions/abc/window.
                        loadUrl("https://core.${TortaFen.getInstance().baseUrl}/payment-sessions/${session.id}/window")
                    }
                    if (dialog.sessionId != null) {
                        // sessionId was just set from session.id, so this runs unless the response
                        // id is null; the lambda reads sessionId when a SKU is picked, not now.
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
                onError = {
                    dialog.pb?.beGone()
                    dialog.toast(it.message ?: "")
                }
            )
    }
}
