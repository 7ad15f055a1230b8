/*
 * Shop dialog that opens a payment session as soon as its view exists and shows the checkout page
 * in a web view. onViewCreated shows the spinner and hands a CreateSessionAction to the API. That
 * action fills sessionId and wires the page's SKU picks to payListener. billingData and userId are
 * read when the request is built, so they must be set before the view is created. Shop open and
 * close analytics are sent in onCreate and onDestroy, and dismissCallback runs on each dismissal.
 */
package ui.pay

import app.presenter.beVisible
import app.presenter.beVisibleIf
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.TortaFenApi
import app.ui.dialog.OrientationLockDialog
import kotlinx.android.synthetic.main.dialog_pay.*
import tortafen.octomobsdk.R
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.billing.BillingTransitData

class PayDialog : OrientationLockDialog() {
    /**
     * Stays null until the session request succeeds.
     */
    var sessionId: String? = null
    var billingData: BillingTransitData? = null
    /**
     * Must be assigned before a SKU is picked in the page, or reading this lateinit property
     * throws.
     */
    lateinit var payListener: ((sku: String, price: Int, type: String, sessionId: String) -> Unit)
    var userId: String? = null
    var dismissCallback: (() -> Unit)? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The spinner stays visible until the session request ends; an error is shown as a toast.
        pb.beVisible()
        TortaFenApi.withApi(
            baseUrl = "https://core.",
            block = CreateSessionAction(this)
        )
    }

    fun setLoading(value: Boolean) {
        // true shows the spinner, false hides it.
        pb.beVisibleIf(value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendAnalyticEvent("shop_open", null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pay, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal handling; when it is null, nothing is notified.
        dismissCallback?.invoke()
    }

    override fun onDestroy() {
        sendAnalyticEvent("shop_close", null)
        super.onDestroy()
    }

    companion object
}
