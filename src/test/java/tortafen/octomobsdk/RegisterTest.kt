package tortafen.octomobsdk

import app.connectivity.formatBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    private val server = TestSdk.server

    @Test
    fun guestRegistersWithTheIdTheServerIssuedAndReturnsAsTheSameUser() {
        val sdk = TestSdk.init()
        val activity = TestSdk.activity()
        val first = RecordingCallback()
        sdk.register(activity, first)
        TestSdk.waitFor("guest login") { first.userId != null }

        val guest = server.users.last()
        assertEquals(guest.guid, first.userId)
        assertEquals(guest.guid, PrefSession.gameUserGUID)
        assertTrue(first.events.containsAll(listOf("pay ready", "server eu-1")))
        assertEquals(LoginState.GUEST, PrefSession.loginState)
        assertEquals("100200300", PrefUser.facebookKey?.formatBack())
        assertEquals("https://support.example/game", PrefGame.supportURL)
        assertEquals("https://community.example/game", PrefGame.communityURL)
        assertEquals("#CC102030", PrefGame.bgColor)
        assertEquals(setOf("en", "de", "ru"), PrefGame.supportedLangs)
        assertTrue(PrefLocalesHasKey("Account login"))

        val users = server.users.size
        val again = RecordingCallback()
        sdk.unRegister()
        sdk.register(activity, again)
        TestSdk.waitFor("returning user") { again.userId != null }
        assertEquals(guest.guid, again.userId)
        assertEquals(first.signature?.length, again.signature?.length)
        assertEquals(users, server.users.size)
    }

    private fun PrefLocalesHasKey(key: String) = tortafen.octomobsdk.shared.PrefLocales.localesMap.contains(key)
}
