// Stand-in for the Kotlin Android Extensions accessors of layout dialog_pay.
package kotlinx.android.synthetic.main.dialog_pay

import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.ViewLookup
import tortafen.octomobsdk.R
import tortafen.octomobsdk.ui.pay.BillingWebView

val Fragment.pb get() = ViewLookup.find<ProgressBar>(this, R.id.pb)
internal val Fragment.wv get() = ViewLookup.find<BillingWebView>(this, R.id.wv)
