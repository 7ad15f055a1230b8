/*
 * A WebView base that enables JavaScript, registers a JSInterface bridge and takes over every
 * navigation, handing each URL to onUrlLoading instead of loading it. Subclasses override
 * onUrlLoading, and setParent to rebuild the bridge for a new parent.
 */
package app.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.presenter.withConfigurationContext
import tortafen.octomobsdk.JavaScriptInterface

open class SdkWebView :
        WebView {

    private val TAG = "SdkWebView"
    /**
     * Null while the constructor runs, so the bridge built there gets a null parent unless
     * getParentObject is overridden.
     */
    private var parentRef: Any? = null

    @SuppressLint("SetJavaScriptEnabled")
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0
    ) : super(withConfigurationContext(context), attrs, defStyle) {
        configureSettings()
    }

    open fun onUrlLoading(url: String?) {}

    @SuppressLint("SetJavaScriptEnabled")
    fun configureSettings() {
        // The interface holds the parent set at the time of this call; subclasses call this again
        // from setParent, so a later setParent replaces it with one for the new parent.
        addJavascriptInterface(JavaScriptInterface(getParentObject()), "JSInterface")

        // Drops remembered SSL error decisions, so none carry over from earlier sessions.
        clearSslPreferences()
        with(settings) {
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = false
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Blocks http resources inside https pages; this setting exists only from Lollipop
                // on.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            mediaPlaybackRequiresUserGesture = false
        }
        isFocusable = true
        isFocusableInTouchMode = true
        // Both overloads return true, so the WebView never navigates by itself; onUrlLoading alone
        // decides what happens.
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request gives the string "null", not null, since toString runs on the
                // null Uri.
                val url = request?.url.toString()
                onUrlLoading(url)
                return true
            }

            // Older Android versions call this string overload instead of the request-based one.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                onUrlLoading(url)
                return true
            }
        }
    }

    /**
     * Reporting a text editor lets the soft keyboard open for inputs inside the page.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    open fun setParent(parent: Any?) {
        parentRef = parent
    }

    open fun getParentObject(): Any? = parentRef

    open fun getTAG(): String = TAG
}
