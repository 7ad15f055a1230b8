/*
 * Covers registration against the shared GameServer. A guest gets the server-issued id and its
 * settings land in the preference objects, and a later register on the same SDK returns the same
 * user. The heart-beat runs on the main looper's clock until unRegister, an expired token is
 * refreshed, and an updater block in the settings brings up the "Update" dialog. tearDown removes
 * that block because the server outlives each test.
 */
package tortafen.octomobsdk

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.connectivity.formatBack
import app.ui.dialog.InformDialog
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    private val server = TestSdk.server

    @After
    fun tearDown() {
        server.settings.remove("updater")
    }

    @Test
    fun guestRegistersWithTheIdTheServerIssuedAndReturnsAsTheSameUser() {
        val (sdk, first) = TestSdk.registerGuest()

        // The guest just registered is the last user the server created.
        val guest = server.users.last()
        assertEquals(guest.guid, first.userId)
        assertEquals(guest.guid, PrefSession.gameUserGUID)
        assertTrue(first.events.containsAll(listOf("pay ready", "server eu-1")))
        assertEquals(LoginState.GUEST, PrefSession.loginState)
        // The stored Facebook key is compared after formatBack, in the form the server sent it.
        assertEquals("100200300", PrefUser.facebookKey?.formatBack())
        assertEquals("https://support.example/game", PrefGame.supportURL)
        assertEquals("https://community.example/game", PrefGame.communityURL)
        assertEquals("#CC102030", PrefGame.bgColor)
        assertEquals(setOf("en", "de", "ru"), PrefGame.supportedLangs.toSet())
        assertTrue(PrefLocales.localesMap.contains("Account login"))

        val users = server.users.size
        val again = RecordingCallback()
        // unRegister then register on the same instance, without init, keeps the stored session;
        // the unchanged user count shows no new guest was made.
        sdk.unRegister()
        sdk.register(sdk.activity, again)
        TestSdk.waitFor("returning user") { again.userId != null }
        assertEquals(guest.guid, again.userId)
        assertEquals(users, server.users.size)
    }

    @Test
    fun heartBeatRunsEveryMinuteUntilUnRegister() {
        val (sdk, _) = TestSdk.registerGuest()
        fun beats() = server.requests.count { it == "core POST /api/v2/heart-beat" }
        val before = beats()
        // idleFor moves the paused main looper's clock by 61 seconds, just past one minute, so one
        // scheduled beat fires; waitFor then lets its request reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        TestSdk.waitFor("a heart-beat") { beats() == before + 1 }

        sdk.unRegister()
        // Sixteen minutes would hold sixteen more beats if the timer still ran; the short sleep
        // gives any request already under way time to be counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        Thread.sleep(300)
        assertEquals(before + 1, beats())
    }

    @Test
    fun anExpiredTokenIsRefreshedWithTheRefreshToken() {
        val (sdk, first) = TestSdk.registerGuest()
        sdk.unRegister()
        // Overwriting the stored token makes the next register go through the refresh endpoint
        // before it reports the user.
        PrefSession.authToken = "expired"
        val again = RecordingCallback()
        sdk.register(sdk.activity, again)
        TestSdk.waitFor("game data after the refresh, reported to the game") { again.userId != null }
        assertTrue(server.requests.contains("auth POST /api/v2/refresh"))
        assertEquals(first.userId, again.userId)
        assertTrue("server eu-1" in again.events)
    }

    private fun updateDialog(minAllowedBuild: Int): InformDialog {
        // The updater block is added before registering because the dialog follows the settings
        // read at registration; current_version 1.5 fills the offer text.
        server.settings.add("updater", JsonObject().apply {
            addProperty("current_build", 5)
            addProperty("min_allowed_build", minAllowedBuild)
            addProperty("current_version", "1.5")
            addProperty("url", "https://store.example/game")
        })
        val (sdk, _) = TestSdk.registerGuest()
        TestSdk.waitFor("the update dialog") { sdk.activity.supportFragmentManager.findFragmentByTag("Update")?.view != null }
        return sdk.activity.supportFragmentManager.findFragmentByTag("Update") as InformDialog
    }

    @Test
    fun anOptionalUpdateOffersTheNewVersionAndOpensItsUrl() {
        val dialog = updateDialog(minAllowedBuild = 0)
        assertEquals("Download the new version 1.5?", dialog.requireView().findViewById<TextView>(R.id.tvText).text)
        // Even the optional offer cannot be dismissed.
        assertFalse(dialog.isDismissible)
        dialog.onPositiveClick!!()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://store.example/game", opened.dataString)
    }

    @Test
    fun aBuildBelowTheMinimumIsToldItIsNoLongerSupported() {
        // With a minimum of 3 the same settings yield the unsupported message instead of the
        // download offer.
        val dialog = updateDialog(minAllowedBuild = 3)
        assertNotEquals("Download the new version 1.5?", dialog.requireView().findViewById<TextView>(R.id.tvText).text)
        assertTrue(dialog.requireView().findViewById<TextView>(R.id.tvText).text.contains("no longer supported"))
    }
}
