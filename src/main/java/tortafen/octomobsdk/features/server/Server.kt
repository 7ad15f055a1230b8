/*
 * Shows a server-selection dialog on a host activity after three checks: the activity must be set,
 * a session must exist, and an asynchronous internet check must pass. The dialog reports back
 * through a ServerChangeHandler built around this Server. A failed internet check or a failed
 * fragment commit is passed to callBack.onServerChangeError.
 */
package tortafen.octomobsdk.features.server

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import app.connectivity.InternetChecker
import app.error.AppException
import app.presenter.closeAllDialogs
import app.presenter.hasSession
import app.serverchange.ServerChangeHandler
import app.ui.server.ServerDialogFragment
import tortafen.octomobsdk.TortaFen

class Server(
    val callBack: TortaFen.TortaFenCallBack?
) {

    private val logTag = "TortaFen.Server"

    /**
     * Must be assigned before changeServer is called, or that call does nothing.
     */
    internal lateinit var activity: FragmentActivity

    fun changeServer() {
        // Returns without any log or callback.
        if (::activity.isInitialized.not()) return
        if (hasSession().not()) {
            Log.e(logTag, "Sdk isn\'t ready yet. Please wait for UserId callback")
            return
        }
        // The result arrives in this lambda, so the dialog opens after changeServer has already
        // returned.
        InternetChecker { isInternetAvailable ->
            if (isInternetAvailable) {
                val serverChangeHandler = ServerChangeHandler(this)
                // Closes any open dialogs first, so the server dialog is not shown on top of them.
                activity.closeAllDialogs()
                try {
                    val fragment = ServerDialogFragment()
                    fragment.serverListener = serverChangeHandler
                    val ft: FragmentTransaction =
                        this.activity.supportFragmentManager.beginTransaction()
                    ft.add(fragment, "Server")
                    // Lets the dialog be added after the activity's state is saved; an
                    // IllegalStateException from the transaction goes to the callback instead of
                    // propagating.
                    ft.commitAllowingStateLoss()
                } catch (e: IllegalStateException) {
                    callBack?.onServerChangeError(e)
                }
            } else {
                Log.w(logTag, "Internet connection required")
                callBack?.onServerChangeError(AppException("Internet connection required."))
            }
        }
    }
}
