/*
 * Holds shared setup for the Robolectric tests. One lazily started GameServer serves the whole
 * run, and init rebuilds the TortaFen singleton with empty preferences. registerGuest reaches a
 * signed-in guest, and waitFor polls a condition while draining the main looper. Tests call init
 * or registerGuest first, then waitFor after each step that finishes off the main thread.
 */
package tortafen.octomobsdk

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.chibatching.kotpref.Kotpref
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import tortafen.standin.GameServer

/**
 * Test helpers: the game-server stand-in, a fresh SDK on it, and running the main looper until a
 * condition holds.
 */
object TestSdk {
    /**
     * Started on first use and never stopped, so every test shares its users, requests and
     * settings.
     */
    val server: GameServer by lazy { GameServer().start() }

    /** Forgets any earlier init, then inits the SDK for the stand-in; the internet check goes to it too. */
    fun init(baseUrl: String = server.baseUrl): TortaFen {
        val holder = SingletonHolder::class.java
        // Clearing the instance field on TortaFen.Companion lets the init below build a new
        // TortaFen; the creator is reset to a lambda calling the constructor with the application,
        // secret and base URL.
        holder.getDeclaredField("instance").apply { isAccessible = true }.set(TortaFen.Companion, null)
        holder.getDeclaredField("creator").apply { isAccessible = true }
            .set(TortaFen.Companion, { a: Application, s: String, u: String -> TortaFen(a, s, u) })
        // Kotpref must be initialized before the preference objects are cleared, so no stored
        // value from an earlier test survives.
        Kotpref.init(RuntimeEnvironment.getApplication())
        listOf(PrefAnalytics, PrefGame, PrefLocales, PrefSession, PrefSupport, PrefUI, PrefUser).forEach { it.clear() }
        System.setProperty("tortafen.internetCheck.host", "127.0.0.1")
        System.setProperty("tortafen.internetCheck.port", server.port.toString())
        TortaFen.init(RuntimeEnvironment.getApplication(), "secret", baseUrl)
        return TortaFen.getInstance()
    }

    /** A fresh SDK registered on a new activity, once the stand-in has signed its guest in. */
    fun registerGuest(type: PublishType = PublishType.GOOGLE): Pair<TortaFen, RecordingCallback> {
        val sdk = init()
        sdk.setPublishType(type)
        val callback = RecordingCallback()
        sdk.register(activity(), callback)
        waitFor("guest login") { callback.userId != null }
        return sdk to callback
    }

    /**
     * setup() takes the activity through create, start and resume, so its fragment manager can
     * show the SDK's dialogs.
     */
    fun activity(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    fun waitFor(what: String, condition: () -> Boolean) {
        // Polls for up to 15 seconds; each pass drains the main looper so posted tasks run, then
        // checks the condition.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The sleep gives background threads time to make progress before the next pass.
            Thread.sleep(10)
        }
        // One last check after the deadline, so a condition that became true at the very end still
        // passes; the message names what was awaited.
        assertTrue("timed out waiting for $what", condition())
    }
}

/** Records what the SDK reports to the game. */
class RecordingCallback : TortaFen.TortaFenCallBack {
    /**
     * Each callback appends a short line such as "language ru" or "server eu-1", which tests
     * search.
     */
    val events = mutableListOf<String>()
    /**
     * Null until the first onUserAuthSuccess; tests set it back to null to wait for the next one.
     */
    var userId: Long? = null
    var signature: String? = null
    /**
     * Keeps the latest failure and is never cleared by this class.
     */
    var authError: Throwable? = null
    var payError: Int? = null

    override fun onLanguageChanged(language: String) { events.add("language $language") }
    override fun onPurchased(sku: String, transaction: tortafen.octomobsdk.features.billing.Transaction?) { events.add("purchased $sku") }
    override fun onServerChanged(server: String) { events.add("server $server") }
    override fun onServerChangeError(error: Throwable) { events.add("server error ${error.message}") }
    override fun onUserAuthSuccess(gameUserId: Long, signature: String) {
        userId = gameUserId
        this.signature = signature
        events.add("user $gameUserId")
    }
    override fun onUserAuthFailure(error: Throwable) {
        authError = error
        events.add("auth error ${error.message}")
    }
    override fun onPayReady() { events.add("pay ready") }
    override fun onPayError(errorCode: Int, error: Throwable?) {
        payError = errorCode
        events.add("pay error $errorCode")
    }
}
