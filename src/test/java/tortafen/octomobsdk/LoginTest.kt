/*
 * Drives each login path of the SDK against the shared GameServer. It covers email sign-up and
 * log-in through LoginDialog, merge conflicts answered in an InformDialog, log-out into a new
 * guest, the language spinner and API error routing. It also covers Facebook, Google, Google Play
 * and VK results fed through activityResult, and the fancy AuthDialogFragment. Most tests first
 * call registerGuest, which fills the lateinit sdk and callback fields the other helpers read.
 * Helpers that expect a new sign-in set callback.userId to null first, so waitFor reacts only to
 * the next onUserAuthSuccess; dialogs are found by their fragment tags.
 */
package tortafen.octomobsdk

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.auth.ui.AuthDialogFragment
import app.auth.ui.LoginDialog
import app.auth.vk.VkAuthProvider
import app.presenter.ConfigRegistry
import app.ui.dialog.InformDialog
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.vk.api.sdk.VK
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.shared.DialogType
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * One lazy instance is shared by every test in the run, so settings changed here outlive the
     * test unless they are put back.
     */
    private val server = TestSdk.server
    /**
     * Both are set by registerGuest, or directly in the first test; reading them before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var sdk: TortaFen
    private lateinit var callback: RecordingCallback

    private fun registerGuest(): Long {
        TestSdk.registerGuest().let { sdk = it.first; callback = it.second }
        // The !! holds because registerGuest returns only after waiting for a non-null userId, or
        // fails its assertion.
        return callback.userId!!
    }

    private fun loginDialog(): LoginDialog {
        sdk.auth.auth()
        return shownLoginDialog()
    }

    private fun shownLoginDialog(): LoginDialog {
        // The safe cast yields null while the tag holds nothing or another dialog type, such as
        // the AuthDialogFragment of the fancy flow, and the view check waits until the fragment
        // has created its view.
        TestSdk.waitFor("the login dialog") { (sdk.activity.supportFragmentManager.findFragmentByTag("Auth") as? LoginDialog)?.view != null }
        return sdk.activity.supportFragmentManager.findFragmentByTag("Auth") as LoginDialog
    }

    private fun emailLogin(email: String, password: String, button: Int) {
        // Cleared before opening the dialog so the caller's waitFor reacts to this attempt, not to
        // the id left from the guest sign-in.
        callback.userId = null
        val view = loginDialog().requireView()
        view.findViewById<EditText>(R.id.etEmail).setText(email)
        view.findViewById<EditText>(R.id.etPass).setText(password)
        view.findViewById<Button>(button).performClick()
    }

    @Test
    fun withAutoGuestOffAndVkHiddenTheLoginDialogShowsTheOtherProviders() {
        // Both flags change the settings the server sends at registration; with auto guest off,
        // register shows the login dialog without any call to auth().
        server.settings.addProperty("isAutoGuestAllowed", false)
        server.settings.addProperty("showVKLoginButton", false)
        try {
            sdk = TestSdk.init()
            callback = RecordingCallback()
            sdk.register(TestSdk.activity(), callback)
            val view = shownLoginDialog().requireView()
            // findViewById returns null, so the VK button is left out of the layout rather than
            // only hidden.
            assertEquals(null, view.findViewById<Button>(R.id.btVK))
            listOf(R.id.btFb, R.id.btGoogle, R.id.btGooglePlay).forEach { assertTrue(view.findViewById<Button>(it).isShown) }
            view.findViewById<Button>(R.id.btFb).performClick()
            // Tapping Facebook starts an activity for result with Facebook's own request code, the
            // same code the social tests later feed back through activityResult.
            assertEquals(LoginManager.REQUEST_CODE, shadowOf(sdk.activity).nextStartedActivityForResult.requestCode)
        } finally {
            // Restored in finally because the server is shared; a failing assertion would
            // otherwise change the settings every later test sees.
            server.settings.addProperty("isAutoGuestAllowed", true)
            server.settings.addProperty("showVKLoginButton", true)
        }
    }

    @Test
    fun signUpThenLogInWithTheRightAndAWrongPassword() {
        val guest = registerGuest()
        emailLogin("player@example.com", "secret-pass", R.id.btRegister)
        TestSdk.waitFor("sign up") { callback.userId != null }
        // Signing up keeps the guest's id: the email account is attached to the existing user
        // rather than creating a new one.
        assertEquals(guest, callback.userId)
        assertEquals(LoginState.EMAIL, PrefSession.loginState)
        assertEquals("player@example.com", PrefUser.email)
        // Waiting for the dialog to close matters, since otherwise the next loginDialog could find
        // the old fragment under the same "Auth" tag.
        TestSdk.waitFor("the dialog closing") { sdk.activity.supportFragmentManager.findFragmentByTag("Auth") == null }

        emailLogin("player@example.com", "wrong-pass", R.id.btLogin)
        TestSdk.waitFor("the failure") { callback.authError != null }
        // authError was still null before this attempt; emailLogin resets only userId, so a later
        // failure check in the same test would also match this older error.
        assertEquals("Oops! Check email address or password.", callback.authError!!.message)

        emailLogin("player@example.com", "secret-pass", R.id.btLogin)
        TestSdk.waitFor("log in") { callback.userId != null }
        assertEquals(guest, callback.userId)
    }

    @Test
    fun aMergeConflictAsksAndYesRetriesAsLogIn() {
        registerGuest()
        emailLogin("merge@example.com", "secret-pass", R.id.btRegister)
        TestSdk.waitFor("sign up") { callback.userId != null }
        // Set after sign-up so the conflict hits the log-in below rather than the registration.
        server.mergeConflicts = 1
        emailLogin("merge@example.com", "secret-pass", R.id.btLogin)
        TestSdk.waitFor("the merge question") { (sdk.activity.supportFragmentManager.findFragmentByTag("Inform") as? InformDialog)?.view != null }
        val question = sdk.activity.supportFragmentManager.findFragmentByTag("Inform") as InformDialog
        assertTrue(question.requireView().findViewById<TextView>(R.id.tvText).text.contains("already has progress data"))
        // Answering yes retries the same credentials as a log-in, which ends in the email login
        // state.
        question.requireView().findViewById<Button>(R.id.btPositive).performClick()
        TestSdk.waitFor("log in") { callback.userId != null }
        assertEquals(LoginState.EMAIL, PrefSession.loginState)
    }

    @Test
    fun guestAndLogOutButtons() {
        val guest = registerGuest()
        loginDialog().requireView().findViewById<Button>(R.id.btLogOut).performClick()
        // The state drops to NONE at once, while the new guest arrives only once waitFor idles the
        // looper, which is why resetting userId after the click still catches it.
        assertEquals(LoginState.NONE, PrefSession.loginState)
        callback.userId = null
        TestSdk.waitFor("a new guest") { callback.userId != null }
        assertNotEquals(guest, callback.userId)
        assertEquals(LoginState.GUEST, PrefSession.loginState)
    }

    @Test
    fun languageSpinnerAndForgotPasswordLink() {
        registerGuest()
        val view = loginDialog().requireView()
        val spinner = view.findViewById<android.widget.Spinner>(R.id.spLangs)
        // The three entries come from the languages the server reported at registration; index 2
        // is expected to be ru.
        assertEquals(3, spinner.adapter.count)
        spinner.setSelection(2)
        TestSdk.waitFor("the language change") { "language ru" in callback.events }
        assertEquals("ru", tortafen.octomobsdk.shared.PrefGame.currentLang)

        view.findViewById<TextView>(R.id.tvForgotPassword).performClick()
        // The link is started from the application context, so it is read from the application's
        // shadow rather than the activity's.
        val opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://auth.example/restore", opened.dataString)
    }

    @Test
    fun apiErrorsAreRoutedByCode() {
        registerGuest()
        val dialog = loginDialog()
        // Emptying the languages and the adapter means the spinner can reach three entries again
        // only if code 1229 reloads them.
        tortafen.octomobsdk.shared.PrefGame.supportedLangs.clear()
        dialog.requireView().findViewById<android.widget.Spinner>(R.id.spLangs).adapter = null
        app.presenter.handleApiError(app.error.CodedException("language", 1229)) { throw AssertionError("1229 has its own handling") }
        TestSdk.waitFor("the languages in the login dialog") { dialog.requireView().findViewById<android.widget.Spinner>(R.id.spLangs).adapter?.count == 3 }

        var other: app.error.CodedException? = null
        // Any other code reaches the fallback lambda with its message and code unchanged.
        app.presenter.handleApiError(app.error.CodedException("Nickname", 1202)) { other = it }
        assertEquals("Nickname", other?.message)
        assertEquals(1202, other?.code)
    }

    private fun socialLogin(start: () -> Unit, requestCode: Int, result: android.content.Intent) {
        callback.userId = null
        start()
        // Checks that the start call launched an activity for result with the expected code before
        // the result is handed to the SDK, the way a host activity would forward onActivityResult.
        assertEquals(requestCode, shadowOf(sdk.activity).nextStartedActivityForResult.requestCode)
        sdk.activityResult(requestCode, Activity.RESULT_OK, result)
    }

    @Test
    fun facebookLoginLinksTheGuestAndASecondGuestMustMerge() {
        val first = registerGuest()
        socialLogin({ sdk.auth.authFb() }, LoginManager.REQUEST_CODE, LoginManager.loginResult("fb-token", "fb-42", "Ann Lee", "Ann"))
        TestSdk.waitFor("facebook login") { callback.userId != null }
        assertEquals(first, callback.userId)
        assertEquals(LoginState.FACEBOOK, PrefSession.loginState)
        assertEquals("Ann Lee", PrefUser.userName)
        // The guest's server record now lists the Facebook id with an fb: prefix, so the social
        // account is linked to the first user.
        assertTrue(server.users.first { it.guid == first }.socials.contains("fb:fb-42"))
        // Registration analytics reach the server on their own schedule, so they are awaited
        // rather than asserted at once.
        TestSdk.waitFor("register analytics") { server.registrations.any { it.toString().contains("fb-42") } }

        sdk.auth.logout()
        TestSdk.waitFor("a new guest") { callback.userId != first }
        // After log-out the SDK is on a new guest, and logging in with the already linked Facebook
        // id produces the merge question.
        socialLogin({ sdk.auth.authFb() }, LoginManager.REQUEST_CODE, LoginManager.loginResult("fb-token", "fb-42", "Ann Lee", "Ann"))
        // Calling onPositiveClick directly takes the same path as the yes button and ends back on
        // the first user.
        TestSdk.waitFor("the merge question") { (sdk.activity.supportFragmentManager.findFragmentByTag("Inform") as? InformDialog)?.view != null }
        (sdk.activity.supportFragmentManager.findFragmentByTag("Inform") as InformDialog).onPositiveClick!!()
        TestSdk.waitFor("facebook login") { callback.userId == first }
    }

    @Test
    fun googleAndGooglePlayLoginsReachTheServer() {
        registerGuest()
        val account = GoogleSignInAccount("g-7", "id-token", "auth-code", "Bo Chen", "bo@example.com")
        // 9001 is the request code the Google sign-in flow is expected to start with.
        socialLogin({ sdk.auth.authGoogle() }, 9001, GoogleSignIn.signInResult(account))
        TestSdk.waitFor("google login") { callback.userId != null }
        assertEquals(LoginState.GOOGLE, PrefSession.loginState)
        assertEquals("bo@example.com", PrefUser.email)
        assertTrue(server.users.any { "google:google.com:g-7" in it.socials })

        sdk.auth.logout()
        TestSdk.waitFor("a new guest") { PrefSession.loginState == LoginState.GUEST }
        // Google Play login reuses the account saved by the Google login, so no activity is
        // started and the result comes straight from the server.
        sdk.auth.authGooglePlay()
        assertEquals(null, shadowOf(sdk.activity).nextStartedActivityForResult)
        TestSdk.waitFor("google play login with the saved account") { PrefSession.loginState == LoginState.GOOGLE_PLAY }
        assertTrue(server.users.any { "google_play:g-7" in it.socials })
    }

    @Test
    fun vkLoginResultIsReadThroughUsersGet() {
        registerGuest()
        callback.userId = null
        // The VK result arrives with request code 282 without calling authVk first; the extra map
        // holds the optional user fields that end up in PrefUser.
        sdk.activityResult(282, Activity.RESULT_OK, VK.loginResult(515, "vk-token", "vk@example.com", "Ivan", "Petrov",
            mapOf("nickname" to "Vanya", "bdate" to "1.2.1990", "photo_max" to "max.jpg")))
        TestSdk.waitFor("vk login") { callback.userId != null }
        assertEquals(LoginState.VKONTAKTE, PrefSession.loginState)
        assertEquals("Ivan Petrov", PrefUser.userName)
        assertEquals("vk@example.com", PrefUser.email)
        assertEquals(listOf("Vanya", "1.2.1990", "max.jpg"), listOf(PrefUser.userNikNameSocial, PrefUser.birthday, PrefUser.profilePicture))
        assertTrue(server.users.any { "vk:515" in it.socials })

        // Starting VK itself fails because this setup configures no VK app id.
        sdk.auth.authVk()
        TestSdk.waitFor("the missing VK app id") { callback.authError != null }
        assertEquals("AppId for VK has not been configured", callback.authError!!.message)
    }

    @Test
    fun cancelledRefusedOrUnconfiguredLoginsFail() {
        registerGuest()
        sdk.auth.authFb()
        // A cancelled result with no data fails at once, without any waitFor.
        sdk.activityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null)
        assertEquals("User has cancelled the job.", callback.authError?.message)

        // An empty token still reaches the server, which refuses it with code 1001.
        socialLogin({ sdk.auth.authFb() }, LoginManager.REQUEST_CODE, LoginManager.loginResult("", "fb-9", "No Token", "No"))
        TestSdk.waitFor("the server's refusal") { (callback.authError as? app.error.CodedException)?.code == 1001 }

        // With the registry emptied, Google login fails synchronously before any activity starts.
        ConfigRegistry.configs.clear()
        sdk.auth.authGoogle()
        assertEquals("Google auth is not configured!", callback.authError?.message)
    }

    private fun socialDialog(): android.view.View {
        // DialogType.FANCY shows an AuthDialogFragment under the same "Auth" tag the login dialog
        // uses.
        sdk.auth.auth(DialogType.FANCY)
        TestSdk.waitFor("the social dialog") { (sdk.activity.supportFragmentManager.findFragmentByTag("Auth") as? AuthDialogFragment)?.view != null }
        return (sdk.activity.supportFragmentManager.findFragmentByTag("Auth") as AuthDialogFragment).requireView()
    }

    @Test
    fun theSocialDialogStartsFacebookAndLogsOutAndIsNotCalledBackOnceClosed() {
        val guest = registerGuest()
        var view = socialDialog()
        assertEquals("Login with FACEBOOK", view.findViewById<TextView>(R.id.tvFb).text.toString())
        socialLogin({ view.findViewById<RelativeLayout>(R.id.rlFb).performClick() }, LoginManager.REQUEST_CODE, LoginManager.loginResult("fb-token", "fb-51", "Di Eve", "Di"))
        // Both conditions are awaited: the login must finish and the social dialog must have
        // dismissed itself.
        TestSdk.waitFor("facebook login and the dialog closing") { PrefSession.loginState == LoginState.FACEBOOK && sdk.activity.supportFragmentManager.findFragmentByTag("Auth") == null }

        view = socialDialog()
        view.findViewById<RelativeLayout>(R.id.rlLogOut).performClick()
        TestSdk.waitFor("a new guest") { PrefSession.loginState == LoginState.GUEST && callback.userId != guest }
        // Logging out from the social dialog also closes it.
        assertEquals(null, sdk.activity.supportFragmentManager.findFragmentByTag("Auth"))

        // A login started from the game after the dialog closed must still complete, even though
        // the dialog that took the earlier taps is gone.
        socialLogin({ sdk.auth.authFb() }, LoginManager.REQUEST_CODE, LoginManager.loginResult("fb-token", "fb-52", "Flo Gee", "Flo"))
        TestSdk.waitFor("facebook login from the game") { PrefSession.loginState == LoginState.FACEBOOK }
    }

    @Test
    fun usersGetRepliesAreParsedWithDefaultsForMissingFields() {
        // The first user lacks last_name, so it becomes an empty string, and photo_200 fills
        // photo; the second has only deactivated, so its id defaults to 0.
        val users = VkAuthProvider.UsersGetRequest(intArrayOf()).parse(
            JSONObject("""{"response":[{"id":5,"first_name":"Ivan","photo_200":"p.jpg"},{"deactivated":true}]}""")
        )
        assertEquals(5, users[0].id)
        assertEquals("Ivan", users[0].firstName)
        assertEquals("", users[0].lastName)
        assertEquals("p.jpg", users[0].photo)
        assertEquals(0, users[1].id)
        assertTrue(users[1].deactivated)
        try {
            // A reply with no response key throws JSONException; the empty catch is the passing
            // branch.
            VkAuthProvider.UsersGetRequest(intArrayOf(1)).parse(JSONObject("{}"))
            throw AssertionError("a reply without response must throw")
        } catch (e: org.json.JSONException) {
        }
    }
}
