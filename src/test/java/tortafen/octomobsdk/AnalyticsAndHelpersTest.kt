/*
 * Robolectric tests that run the SDK against the shared TestSdk server. They check that analytics
 * events are held until the settings are stored and are then replayed once, in order, and that
 * level-ups reach the server only with a game user. They also cover the small string,
 * billing-data, parcel, context and keyboard helpers, Fuel requests turned into Singles, and the
 * internet check. Server state builds up across tests, so counts are taken relative to a starting
 * value, or from the last user.
 */
package tortafen.octomobsdk

import android.os.Parcel
import androidx.fragment.app.FragmentActivity
import app.auth.vk.VkUser
import app.connectivity.InternetChecker
import app.connectivity.format
import app.connectivity.formatBack
import app.presenter.formatNow
import app.presenter.getCode
import app.presenter.getJSONString
import app.presenter.getRootView
import app.presenter.randomAlphanumeric
import app.presenter.toResultObservable
import app.presenter.toWeakHolder
import app.presenter.withConfigurationContext
import com.amplitude.api.AmplitudeStore
import com.facebook.FacebookSdk
import com.github.kittinunf.fuel.Fuel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import tortafen.common.KeyboardEventListener
import tortafen.octomobsdk.events.fbLogger
import tortafen.octomobsdk.events.releaseStoredAnalyticData
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefSession

@RunWith(RobolectricTestRunner::class)
class AnalyticsAndHelpersTest {
    /**
     * Shared by every test class, so its users, requests and settings persist between tests.
     */
    private val server = TestSdk.server

    @Test
    fun eventsSentBeforeAnalyticsIsReadyAreReplayedOnceInOrder() {
        val (sdk, _) = TestSdk.registerGuest()
        // Facebook needs an application id and initialization before the Facebook logger can
        // record events.
        FacebookSdk.setApplicationId("100200300")
        FacebookSdk.sdkInitialize(sdk.application)

        // Stored encoded, as initAnalytics decodes it with formatBack.
        tortafen.octomobsdk.shared.PrefUser.amplitudeKey = "amplitude-key".format()
        // A fresh Analytic starts not ready, so the next two events are held back.
        sdk.analytic = Analytic(sdk.application)
        sendAnalyticEvent("shop_open")
        sendAnalyticEvent("game.levelUp", 3)
        val logger = fbLogger
        // Baseline count; the logger may be null now, or be replaced later by a new one.
        val before = logger?.loggedEvents?.size ?: 0
        // The held level-up has not reached the server yet.
        assertEquals(0, server.users.last().level)
        // Releasing before ready must not send anything.
        releaseStoredAnalyticData()
        assertEquals(before, fbLogger?.loggedEvents?.size ?: 0)

        // The default argument gives true here, as the next assert requires.
        sdk.analytic.initAnalytics()
        assertTrue(sdk.analytic.isAnalyticReady())
        // The baseline is dropped only if the logger is still the same instance; a new logger
        // starts empty. "game.levelUp" is logged under Facebook's level-achieved name.
        val replayed = fbLogger!!.loggedEvents.drop(if (fbLogger === logger) before else 0).map { it.first }
        assertEquals(listOf("shop_open", "fb_mobile_level_achieved"), replayed)
        TestSdk.waitFor("the level-up on the server") { server.users.last().level == 3 }

        // A second init must not replay the queue again.
        sdk.analytic.initAnalytics()
        assertEquals(replayed.size, fbLogger!!.loggedEvents.drop(if (fbLogger === logger) before else 0).size)
    }

    @Test
    fun eventsRightAfterAFirstLaunchRegisterReachAmplitudeOnceTheSettingsArrive() {
        server.settings.addProperty("amplitudeToken", "amplitude-key")
        try {
            val sdk = TestSdk.init()
            sdk.register(TestSdk.activity(), RecordingCallback())
            sdk.analytic.pubEvent("tutorial_start", "step-1")
            sdk.analytic.pubEvent("game.levelUp", 3)
            // Not ready yet, because the settings reply has not been stored.
            assertFalse(sdk.analytic.isAnalyticReady())
            TestSdk.waitFor("the event in Amplitude") { AmplitudeStore.events().any { it.optString("event_type") == "tutorial_start" } }
            TestSdk.waitFor("the level in Amplitude's identify") {
                // The level is recorded as a $set user property named "game.levelUp", not as an
                // event.
                AmplitudeStore.identifies().any { it.optJSONObject("user_properties")?.optJSONObject("\$set")?.optInt("game.levelUp") == 3 }
            }
        } finally {
            // Removed in finally so later tests get settings without the token.
            server.settings.remove("amplitudeToken")
        }
    }

    @Test
    fun levelUpGoesToTheServerOnlyWithAGameUser() {
        val (sdk, _) = TestSdk.registerGuest()
        // Counted from here because the server is shared.
        val start = server.requests.count { it.endsWith("/level-up") }
        fun levelUps() = server.requests.count { it.endsWith("/level-up") } - start

        sdk.analytic.pubEvent("game.levelUp", 4)
        TestSdk.waitFor("the level-up") { levelUps() == 1 }
        // Zero marks no game user, so the next level-up and entrance must not reach the server.
        PrefSession.gameUserGUID = 0
        sdk.analytic.pubEvent("game.levelUp", 5)
        sdk.analytic.pubEvent("game.entrance", "Nick")
        // Gives any wrongly sent request time to arrive before the counts are checked.
        Thread.sleep(300)
        TestSdk.waitFor("nothing more") { true }
        assertEquals(1, levelUps())
        assertEquals(4, server.users.last().level)
        // The entrance was not sent either.
        assertEquals(null, server.users.last().nickname)
    }

    @Test
    fun stringHelpersFollowTheirRules() {
        // The value ends at '&', and when there are two "code=" parts the later one wins.
        assertEquals("abc", "https://x/cb?code=abc&state=1".getCode())
        assertEquals("z", "a?code=1&b?code=z".getCode())
        try {
            "https://x/cb".getCode()
            throw AssertionError("a URL without '=' must throw")
        } catch (e: IndexOutOfBoundsException) {
        }
        val json = JSONObject("""{"name":"Ann"}""")
        assertEquals("Ann", json.getJSONString("name"))
        assertEquals("none", json.getJSONString("age", "none"))
        // A missing key with no default gives an empty string.
        assertEquals("", json.getJSONString("age"))
        val random = randomAlphanumeric(40)
        assertEquals(40, random.length)
        assertTrue(random.all { it.isLetterOrDigit() })
        assertEquals("", randomAlphanumeric(0))
        // The default pattern is date and time separated by a space.
        assertTrue(formatNow().matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
        assertTrue(formatNow("yyyy").matches(Regex("\\d{4}")))
        val stored = "billing-licence-key".format()
        // format gives uppercase hex, and formatBack restores the original text.
        assertTrue(stored.matches(Regex("[0-9A-F]+")))
        assertEquals("billing-licence-key", stored.formatBack())
    }

    @Test
    fun billingTransitDataKeepsItsValueInEachForm() {
        // A single string is stored under "billing_data"; JSON numbers come back as Double, so 3
        // becomes 3.0.
        assertEquals(mapOf("billing_data" to "level-7"), BillingTransitData("level-7").data)
        assertEquals(mapOf("a" to 1), BillingTransitData(mapOf("a" to 1)).data)
        assertEquals(mapOf("slot" to 3.0), BillingTransitData(JSONObject("""{"slot":3}""")).data)
        assertEquals(mapOf("k" to "v"), BillingTransitData("k", "v").data)
    }

    @Test
    fun vkUserSurvivesAParcel() {
        val user = VkUser(5, "Ivan", "Petrov", "p.jpg", "vanya", "ivan5", "1.1.2000", "Moscow", "max.jpg", true)
        val parcel = Parcel.obtain()
        user.writeToParcel(parcel, 0)
        // The parcel must be rewound before CREATOR reads back what was written.
        parcel.setDataPosition(0)
        assertEquals(user, VkUser.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun contextAndKeyboardHelpers() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        // An activity is returned as is, but the application gets a new context.
        assertSame(activity, withConfigurationContext(activity))
        assertNotSame(RuntimeEnvironment.getApplication(), withConfigurationContext(RuntimeEnvironment.getApplication()))
        assertSame(activity, activity.toWeakHolder().activity)
        val states = mutableListOf<Boolean>()
        // The listener reports the initial closed state as soon as it is built.
        KeyboardEventListener(activity) { states.add(it) }
        assertEquals(listOf(false), states)
        // While paused, layout changes are not reported.
        controller.pause()
        // A root taller than the visible frame by more than 50dp is an open keyboard.
        val root = activity.getRootView()
        root.layout(0, 0, root.width, root.height + 500)
        root.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(listOf(false), states)
        controller.resume()
        // After resume, the next layout pass reports the keyboard as open.
        root.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(listOf(false, true), states)
    }

    @Test
    fun fuelRequestsBecomeSinglesOfTheirBodyOrError() {
        TestSdk.init()
        // toResultObservable gives a Single of the response body; blockingGet waits for it.
        val page = Fuel.get("https://misc.${server.baseUrl}/api/v2/locales").toResultObservable().blockingGet()
        assertTrue(page.contains("Account login"))
        try {
            Fuel.get("https://core.${server.baseUrl}/api/v2/nothing").toResultObservable().blockingGet()
            throw AssertionError("a failed request must give its error")
        } catch (e: Exception) {
            // A 404 reaches the caller as the error, and its text names the status.
            assertTrue(e.toString(), e.toString().contains("404"))
        }
    }

    @Test
    fun internetCheckerConnectsToTheConfiguredHost() {
        TestSdk.init()
        var online: Boolean? = null
        InternetChecker { online = it }
        TestSdk.waitFor("the check") { online != null }
        assertEquals(true, online)
        // Nothing listens on port 1, so the check reports offline.
        System.setProperty("tortafen.internetCheck.port", "1")
        online = null
        InternetChecker { online = it }
        TestSdk.waitFor("the check") { online != null }
        assertEquals(false, online)
    }
}
