/*
 * Shows the game's action menu as a dialog. After the layout is inflated, each button gets a
 * localized label, a visibility flag from PrefGame and a click handler, and the background takes
 * PrefGame's colour. Support opens the help desk's request screens when PrefSupport holds
 * help-desk settings, and the support web page otherwise. close dismisses through the
 * orientation-lock base class.
 */
package app.core.ui.action

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.presenter.beVisibleIf
import app.presenter.browse
import app.presenter.localized
import app.support.RequestListCallback
import app.support.RequestOpenCallback
import app.ui.action.AuthClickListener
import app.ui.action.ChangeServerClickListener
import app.ui.action.FragmentClickListener
import app.ui.action.QuitGameClickListener
import app.ui.dialog.OrientationLockDialog
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import zendesk.support.Support

/**
 * The game's actions menu: each button is shown as PrefGame's flags say, on PrefGame's colour.
 */
class ActionsDialog : OrientationLockDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_actions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Color.parseColor throws on a string it cannot parse, so bgColor must hold a valid colour
        // such as "#RRGGBB".
        view.setBackgroundColor(Color.parseColor(PrefGame.bgColor))
        button(R.id.btServer, "Change server", PrefGame.showBtServer, ChangeServerClickListener.INSTANCE)
        button(R.id.btAuth, "Log in", PrefGame.showBtAuth, AuthClickListener.INSTANCE)
        button(R.id.btBuy, "Buy", PrefGame.showBtBuy) { TortaFen.getInstance().pay.pay() }
        button(R.id.btCommunity, "Community", PrefGame.showBtCommunity) { PrefGame.communityURL?.let { browse(it, true) } }
        button(R.id.btSupport, "Support", PrefGame.showBtSupport) { openSupport() }
        button(R.id.btExit, "Quit game", PrefGame.showBtExit, QuitGameClickListener(this))
        // Close is always visible, whatever the PrefGame flags say.
        button(R.id.btClose, "Close", true, FragmentClickListener(this))
    }

    /**
     * requireView works here only because this runs from onViewCreated; called before the view
     * exists, it throws.
     */
    private fun button(id: Int, text: String, shown: Boolean, listener: View.OnClickListener) {
        requireView().findViewById<Button>(id).apply {
            this.text = text.localized()
            beVisibleIf(shown)
            setOnClickListener(listener)
        }
    }

    /**
     * With a help desk set up, the user's requests get their system comment and the request list
     * or a new request opens; without one, the support page opens in the browser.
     */
    private fun openSupport() {
        val url = PrefSupport.zendeskUrl
        val appId = PrefSupport.zendeskAppId
        val clientId = PrefSupport.zendeskClientId
        // All three settings are needed. A blank URL or a missing id falls back to the browser,
        // and if supportURL is also null, nothing opens.
        if (url.isNullOrBlank() || appId == null || clientId == null) {
            PrefGame.supportURL?.let { browse(it, true) }
            return
        }
        Support.init(url, appId, clientId)
        // The request list is fetched twice, once for each callback.
        Support.provider().getAllRequests(RequestListCallback())
        Support.provider().getAllRequests(RequestOpenCallback(requireContext()))
    }

    fun close() = restoreOrientationAndDismiss()
}
