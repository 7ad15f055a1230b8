/*
 * Robolectric tests of the game features against the shared TestSdk server. They cover choosing a
 * server in its web window, the HTML game dialog with its web clients and JavaScript bridge, the
 * standalone HTML game activity, the actions menu with each of its buttons, support requests, and
 * the login prompt for a returning guest. shown waits until a fragment with a given tag has a
 * view, and most checks go through it. server.gameSrc makes the registered game data open the HTML
 * game, and tearDown clears it.
 */
package tortafen.octomobsdk

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.core.ui.action.ActionsDialog
import app.ui.dialog.InformDialog
import app.ui.server.ServerDialogFragment
import app.web.view.HtmlGameDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.ui.html.HTMLGameActivity
import tortafen.octomobsdk.ui.server.ServerWebView
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameFeaturesTest {
    private val server = TestSdk.server
    private lateinit var sdk: TortaFen
    private lateinit var callback: RecordingCallback

    @After
    fun tearDown() {
        // Other tests must not get the HTML game on register.
        server.gameSrc = null
    }

    private fun registerGuest() {
        TestSdk.registerGuest().let { sdk = it.first; callback = it.second }
    }

    /**
     * Reified so that as? checks the real class. It waits for the view, not just the fragment,
     * because the tests read views right away.
     */
    private inline fun <reified T> shown(tag: String): T {
        TestSdk.waitFor("the $tag dialog") { (sdk.activity.supportFragmentManager.findFragmentByTag(tag) as? T)?.let { (it as androidx.fragment.app.Fragment).view } != null }
        return sdk.activity.supportFragmentManager.findFragmentByTag(tag) as T
    }

    private fun chooseServer(pick: (String) -> String) {
        sdk.server.changeServer()
        val web = shown<ServerDialogFragment>("Server").requireView().findViewById<ServerWebView>(R.id.wv)
        val page = shadowOf(web).lastLoadedUrl
        // The window's URL carries the game session key.
        assertEquals("https://core.${server.baseUrl}/api/v2/game-servers/window?session_key=${PrefSession.gameSessionKey}", page)
        // pick chooses a link from the page's text, which is then fed to the client as a tap.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, pick(URL(page).readText()))
    }

    @Test
    fun aServerLinkInTheServerWindowChangesTheServer() {
        registerGuest()
        chooseServer { Regex("server://2").find(it)!!.value }
        TestSdk.waitFor("the new server") { "server eu-2" in callback.events }
        assertEquals("eu-2", sdk.serverID)

        chooseServer { "server://9" }
        TestSdk.waitFor("the error") { callback.events.any { it.startsWith("server error") } }
    }

    @Test
    fun gameDataWithSrcOpensTheHtmlGameAndItsBridgeReachesTheSdk() {
        // Set before register so the game data carry a src, which opens the HTML dialog.
        server.gameSrc = "https://games.example/play"
        registerGuest()
        val game = shown<HtmlGameDialog>("HTML")
        val web = game.requireView().findViewById<TortaFenWebView>(R.id.omwv)
        assertEquals("https://games.example/play", shadowOf(web).lastLoadedUrl)

        val pages = mutableListOf<String>()
        // Set after the page opened; it still gets events because the clients look up the callback
        // at each event.
        sdk.tortaFenHTMLCallBack = object : TortaFen.TortaFenHTMLCallBack {
            override fun onProgressChanged(newProgress: Int) { pages.add("progress $newProgress") }
            override fun onPageFinished(url: String?) { pages.add("finished $url") }
        }
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        shadowOf(web).webViewClient.onPageFinished(web, "https://games.example/play")
        assertEquals(listOf("progress 40", "finished https://games.example/play"), pages)

        // The bridge is registered under the name "JSInterface".
        val bridge = shadowOf(web).getJavascriptInterface("JSInterface") as JavaScriptInterface
        bridge.onGameEntrance("Hero")
        bridge.onGameLevelUp(5)
        val user = server.users.last()
        TestSdk.waitFor("entrance and level-up") { user.nickname == "Hero" && user.level == 5 }
        // The nickname is also stored locally.
        assertEquals("Hero", PrefUser.userNikName)

        // A recharge request with a product and JSON data starts a payment session.
        bridge.showRechargePopup("gems_100", """{"slot":3}""")
        TestSdk.waitFor("a payment session for the product") { server.requests.any { it.contains("payment-sessions") } }
        bridge.openAuthWindow()
        shown<app.auth.ui.LoginDialog>("Auth")

        val old = sdk.activity
        // reloadGame recreates the activity; the SDK and its pay part must both switch to the new
        // one.
        bridge.reloadGame()
        TestSdk.waitFor("the recreated activity handed to the SDK") { sdk.activity !== old }
        assertTrue(sdk.pay.activity === sdk.activity)
        // Registering again with the new activity shows the game again at the same URL.
        sdk.register(sdk.activity, callback)
        val again = shown<HtmlGameDialog>("HTML").requireView().findViewById<TortaFenWebView>(R.id.omwv)
        assertEquals("https://games.example/play", shadowOf(again).lastLoadedUrl)

        val bridgeAgain = shadowOf(again).getJavascriptInterface("JSInterface") as JavaScriptInterface
        // Closing the "game" popup removes the HTML dialog; choosing server 2 brings it back with
        // the new game data.
        bridgeAgain.onClosePopup("game")
        TestSdk.waitFor("the game closing") { sdk.activity.supportFragmentManager.findFragmentByTag("HTML") == null }
        bridgeAgain.showServerChoosePopup()
        shown<ServerDialogFragment>("Server").requireView().findViewById<ServerWebView>(R.id.wv).onServerSelected(2)
        TestSdk.waitFor("the game shown again with the new game data") { sdk.activity.supportFragmentManager.findFragmentByTag("HTML") != null }
    }

    @Test
    fun backInTheHtmlGameOpensTheActionsMenu() {
        server.gameSrc = "https://games.example/play"
        registerGuest()
        // Back in the HTML game opens the actions menu instead of closing the game.
        shown<HtmlGameDialog>("HTML").dialog!!.onBackPressed()
        shown<ActionsDialog>("Actions")
    }

    @Test
    fun theHtmlGameActivityLoadsTheStoredGameAndBackAsksToQuit() {
        TestSdk.init()
        // Set before the activity is built, because it loads the stored URL on creation.
        PrefGame.htmlGameUrl = "https://games.example/full"
        val activity = Robolectric.buildActivity(HTMLGameActivity::class.java).setup().get()
        assertEquals("https://games.example/full", shadowOf(activity.findViewById<TortaFenWebView>(R.id.omwv)).lastLoadedUrl)
        activity.onBackPressed()
        // Idling the main looper lets the dialog's fragment transaction commit.
        shadowOf(Looper.getMainLooper()).idle()
        val quit = activity.supportFragmentManager.findFragmentByTag("Inform") as InformDialog
        assertEquals("Quit game", quit.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        // The negative button leaves the activity running; the positive button, below, finishes
        // it.
        quit.requireView().findViewById<Button>(R.id.btNegative).performClick()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        (activity.supportFragmentManager.findFragmentByTag("Inform") as InformDialog).requireView().findViewById<Button>(R.id.btPositive).performClick()
        assertTrue(activity.isFinishing)
    }

    private fun actionsMenu(): View {
        sdk.showActionsMenu()
        return shown<ActionsDialog>("Actions").requireView()
    }

    @Test
    fun theActionsMenuShowsItsButtonsAsTheSettingsSayAndEachActs() {
        registerGuest()
        // Hidden by the flag, while the server button stays visible.
        PrefGame.showBtCommunity = false
        var menu = actionsMenu()
        assertEquals(View.GONE, menu.findViewById<Button>(R.id.btCommunity).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<Button>(R.id.btServer).visibility)
        assertEquals(0xCC102030.toInt(), (menu.background as android.graphics.drawable.ColorDrawable).color)

        menu.findViewById<Button>(R.id.btServer).performClick()
        shown<ServerDialogFragment>("Server")
        menu = actionsMenu()
        menu.findViewById<Button>(R.id.btAuth).performClick()
        shown<app.auth.ui.LoginDialog>("Auth")
        menu = actionsMenu()
        menu.findViewById<Button>(R.id.btBuy).performClick()
        shown<ui.pay.PayDialog>("Pay")
        // The opened shop leaves isProcessing set, which would block later pays.
        sdk.pay.isProcessing = false

        PrefGame.showBtCommunity = true
        menu = actionsMenu()
        menu.findViewById<Button>(R.id.btCommunity).performClick()
        // The community button opens its URL through another activity.
        assertEquals("https://community.example/game", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)

        menu.findViewById<Button>(R.id.btExit).performClick()
        shown<InformDialog>("Inform").requireView().findViewById<Button>(R.id.btPositive).performClick()
        assertTrue(sdk.activity.isFinishing)
    }

    @Test
    fun supportOpensANewRequestThenTheListAndCommentsOnEachRequestOnce() {
        registerGuest()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        actionsMenu().findViewById<Button>(R.id.btSupport).performClick()
        // The first support tap opens a new request.
        assertEquals("zendesk.support.REQUEST", app.nextStartedActivity.action)

        actionsMenu().findViewById<Button>(R.id.btSupport).performClick()
        // Later taps open the request list and post one system comment per request, with the
        // current server ID. The request IDs are kept in PrefSupport so no request gets a second
        // comment.
        assertEquals("zendesk.support.REQUEST_LIST", app.nextStartedActivity.action)
        TestSdk.waitFor("the system comment") { PrefSupport.zendeskReqsIDsWithSysComment.isNotEmpty() }
        val comment = server.ticketComments.last()
        assertTrue(comment.get("comment").asString.contains("Current server ID = eu-1"))

        actionsMenu().findViewById<Button>(R.id.btSupport).performClick()
        Thread.sleep(300)
        TestSdk.waitFor("nothing more") { true }
        assertEquals(1, server.ticketComments.count { it.get("id").asString == comment.get("id").asString })
    }

    @Test
    fun aReturningGuestIsAskedToLogInAfterFiveSeconds() {
        registerGuest()
        // Unregistering and registering again makes the guest a returning one.
        sdk.unRegister()
        sdk.register(sdk.activity, callback)
        // The prompt appears only after five seconds of main-looper time, and its positive button
        // opens the login dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val prompt = shown<InformDialog>("Inform")
        assertEquals("Hey Guest!", prompt.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        prompt.requireView().findViewById<Button>(R.id.btPositive).performClick()
        shown<app.auth.ui.LoginDialog>("Auth")
    }
}
