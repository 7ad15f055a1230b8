/*
 * Hosts the HTML game in a dialog with a transparent window, whose web view is wired to this
 * fragment before the game URL from stored preferences is loaded. onCreateDialog builds a custom
 * Dialog whose Back key never dismisses it and only opens the actions dialog when the game
 * preference allows that. onViewCreated then attaches the page and chrome clients, links the web
 * view to this fragment, reinitialises it and starts loading.
 */
package app.web.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.dialog.OrientationLockDialog
import app.presenter.showActionsDialog
import kotlinx.android.synthetic.main.dialog_html_game.*
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame

class HtmlGameDialog: OrientationLockDialog() {
    var callback: TortaFen.TortaFenHTMLCallBack? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog's result is ignored; the anonymous Dialog returned below is the one the
        // fragment shows.
        super.onCreateDialog(savedInstanceState)
        return object: Dialog(activity, R.style.GameDialogTheme) {
            // super is not called, so Back never closes this dialog.
            override fun onBackPressed() {
                // Back only opens the actions dialog, and only when the game allows it
                if (PrefGame.allowBackButtonForWebView) {
                    activity?.showActionsDialog()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the window's default background so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        omwv.webViewClient = HtmlWebViewClient(this)
        omwv.webChromeClient = HtmlChromeClient(this)
        // Clients and parent are set before reInit and loadUrl so the first page load already goes
        // through handlers bound to this dialog.
        omwv.setParent(this)
        omwv.reInit()
        // htmlGameUrl must be set before the view is created; a null value throws here.
        loadUrl(PrefGame.htmlGameUrl!!)
    }

    fun loadUrl(url: String) {
        // The ?. skips the load when the view lookup yields null.
        omwv?.loadUrl(url)
    }

    override fun getTheme(): Int {
        return R.style.GameDialogTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_html_game, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object
}
