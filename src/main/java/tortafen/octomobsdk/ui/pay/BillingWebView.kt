package tortafen.octomobsdk.ui.pay

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import app.presenter.withConfigurationContext
import app.billing.ProductType
import app.ui.webview.SdkWebView

internal class BillingWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : SdkWebView(withConfigurationContext(context), attrs, defStyle) {

    override fun getTAG() = "BillingWebView"

    lateinit var onSkuSelected: (skuCode: String, price: Int, type: String) -> Unit

    override fun setParent(parentObject: Any?) {
        super.setParent(parentObject)
        configureSettings()
    }

    override fun onUrlLoading(url: String?) {
        if (url?.startsWith("buy://") == true) {
            Uri.parse(url).let { uri ->
                val skuCode = uri.host
                val skuPrice = uri.lastPathSegment?.toIntOrNull() ?: 0
                // A link without a type query parameter is treated as consumable.
                val skuType = uri.getQueryParameter("type") ?: ProductType.CONSUMABLE.code

                // Nothing is reported when the host is missing or the price is zero or not an
                // integer.
                if (!(skuCode == null || skuPrice == 0))
                    onSkuSelected(skuCode, skuPrice, skuType)
            }
        }
    }

}
