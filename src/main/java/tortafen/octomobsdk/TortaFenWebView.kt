package tortafen.octomobsdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import app.core.AppWebViewClient
import app.presenter.withConfigurationContext

class TortaFenWebView @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : WebView(withConfigurationContext(context), attrs, defStyle) {

    private var parentObject: Any? = null

    val TAG = "TortaFenWebView"

    init {
        initWebView()
    }

    private fun initWebView() {
        // Binds parentObject as it is now, which is null during construction; a later setParent
        // reaches the page only through reInit, which registers again under the same name.
        addJavascriptInterface(
            JavaScriptInterface(
                parentObject
            ),
            "JSInterface"
        )

        // Forgets any earlier choices to proceed past SSL errors, on every init and reInit.
        clearSslPreferences()
        settings.apply {
            /**
             * Enabling DOM storage API
             */
            domStorageEnabled = true
            /**
             * Fit web pages to device screen
             */
            loadWithOverviewMode = true
            useWideViewPort = false

            /**
             * Disable zoom
             */
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false

            setSupportMultipleWindows(true)

            /**
             * Enable JavaScript and let it open windows
             */
            javaScriptCanOpenWindowsAutomatically = true
            // The JSInterface bridge is unreachable from page script without this.
            javaScriptEnabled = true
            // mixedContentMode exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            /**
             * Automatically enable media playback
             */
            setMediaPlaybackRequiresUserGesture(false)

            /**
             * Debugging, in debuggable builds only
             */
            WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }

        /**
         * Focusable
         */
        isFocusable = true;
        isFocusableInTouchMode = true;

        /**
         * Client; reInit keeps one that the owner set
         */
        if (webViewClient !is AppWebViewClient) webViewClient = AppWebViewClient()
    }

    /**
     * The object the page's JSInterface reports to; reInit hands it on.
     */
    fun setParent(parent: Any?) {
        parentObject = parent
    }

    fun reInit() {
        initWebView()
    }
}
