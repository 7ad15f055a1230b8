/*
 * Shows a dialog whose layout holds a ServerWebView, with a transparent window background. If a
 * game server id is stored, the web view loads its server URL, and each selection passes the
 * chosen server number to serverListener, then restores orientation and dismisses the dialog.
 */
package app.ui.server

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.dialog.OrientationLockDialog
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.ui.server.ServerWebView

class ServerDialogFragment : OrientationLockDialog() {

    companion object {}

    /**
     * Must be assigned before a server is selected; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var serverListener: ((server: Int) -> Unit)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_server, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the default dialog background so only the inflated layout's own drawing is
        // visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        setupServerView()
    }

    fun setupServerView() {
        val wv: ServerWebView = requireView().findViewById(R.id.wv)
        wv.setParent(this)
        // The server list is only loaded when a server id is stored
        val serverId = PrefSession.gameServerExternalId
        if(!serverId.isNullOrBlank()) {
            wv.loadServerUrl()
            wv.onServerSelected = {
                serverListener(it)
                restoreOrientationAndDismiss()
            }
        }
    }
}
