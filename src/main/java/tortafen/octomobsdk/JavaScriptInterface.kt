/*
 * Receives calls from the game page's JavaScript and forwards them to the TortaFen singleton:
 * analytics events, level-up reports, server change, payment, authorization and restart. Popup
 * close and reload also dismiss the dialog given as parent, chosen by its runtime type; with no
 * matching parent, nothing is dismissed. Each bridge method logs under the TortaFen tag first.
 */
package tortafen.octomobsdk

import app.presenter.then
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.fragment.app.DialogFragment
import app.core.AckResponseSink
import app.presenter.levelUpWithDefaults
import app.api.TortaFenApi
import app.request.user.LevelUpRequest
import app.ui.dialog.OrientationLockDialog
import app.web.view.HtmlGameDialog
import tortafen.octomobsdk.events.GAME_ON_ENTRANCE_WITH_NICKNAME
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefSession
import org.json.JSONException
import org.json.JSONObject

class JavaScriptInterface(
    val parent: Any? = null
) {
    /**
     * Closes the current popup
     * when the parent is a dialog
     */
    private fun closeCurrentDialog() {
        // The first matching branch wins, so the two specific dialog types get their own close
        // path before the generic DialogFragment dismiss.
        when (parent) {
            is HtmlGameDialog -> TortaFen.getInstance().finishHTMLDialog()
            is OrientationLockDialog -> parent.restoreOrientationAndDismiss()
            is DialogFragment -> parent.dismissAllowingStateLoss()
        }
    }

    @JavascriptInterface
    fun onGameEntrance(nickname: String) {
        Log.d("TortaFen", "onGameEntrance nickname=${nickname}")
        TortaFen.getInstance().analytic.pubEvent(GAME_ON_ENTRANCE_WITH_NICKNAME, nickname)
    }

    @JavascriptInterface
    fun onGameLevelUp(level: Int) {
        Log.d("TortaFen", "onGameLevelUp level=${level}")

        // Sends the level only when the stored game user id is positive; the reply goes to
        // AckResponseSink.
        if (PrefSession.gameUserGUID > 0) {
            TortaFenApi.withApi("https://core.") { api ->
                api.levelUpWithDefaults(levelUpRequest = LevelUpRequest(level)).then(AckResponseSink())
            }
        }
    }

    @JavascriptInterface
    fun onClosePopup(popupName: String) {
        Log.d("TortaFen", "onClosePopup popupName=${popupName}")
        closeCurrentDialog()
    }

    @JavascriptInterface
    fun showServerChoosePopup() {
        Log.d("TortaFen", "showServerChoosePopup")
        TortaFen.getInstance().server.changeServer()
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun showRechargePopup(sku: String? = null, transit: String? = null) {
        Log.d("TortaFen", "showRechargePopup 1 sku=${sku} transit=${transit}")
        // A null transit passes null on. A non-null string that is not a valid JSON object makes
        // JSONObject throw JSONException before pay is reached.
        val transitObj: BillingTransitData? = if(transit != null){
            BillingTransitData(JSONObject(transit))
        } else {
            null
        }
        Log.d("TortaFen", "showRechargePopup 2 sku=${sku} transit=${transitObj}")
        TortaFen.getInstance().pay.pay(sku, transitObj)
    }


    @JavascriptInterface
    fun openAuthWindow() {
        Log.d("TortaFen", "openAuthWindow")
        TortaFen.getInstance().auth.auth()
    }

    @JavascriptInterface
    fun reloadGame() {
        Log.d("TortaFen", "reloadGame")
        closeCurrentDialog()
        TortaFen.getInstance().restartActivity()
    }
}
