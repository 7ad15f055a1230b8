package app.core

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.presenter.browse

/**
 * Web pages load in the view; any other link (mail, store, app schemes) opens outside it.
 */
open class AppWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        // Returning false lets the WebView load http and https pages itself.
        if (url.startsWith("http://") || url.startsWith("https://")) return false
        // When no app handles the link, browse returns false and the WebView tries to load it.
        return view.context.browse(url, true)
    }
}
