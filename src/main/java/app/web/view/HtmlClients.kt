package app.web.view

import android.webkit.WebChromeClient
import android.webkit.WebView
import app.core.AppWebViewClient
import tortafen.octomobsdk.TortaFen

/**
 * The HTML game's callback: the dialog's own, else the one the game set on TortaFen.
 */
private fun htmlCallback(owner: Any) = (owner as? HtmlGameDialog)?.callback ?: TortaFen.getInstance().tortaFenHTMLCallBack

/**
 * Reports the HTML game's finished pages to the game.
 */
class HtmlWebViewClient(private val owner: Any) : AppWebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Looked up on each page, so a callback set later still gets it; with none set, nothing is
        // reported.
        htmlCallback(owner)?.onPageFinished(url)
    }
}

/**
 * Reports the HTML game's loading progress to the game.
 */
class HtmlChromeClient(private val owner: Any) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Looked up on each progress change, like onPageFinished.
        htmlCallback(owner)?.onProgressChanged(newProgress)
    }
}
