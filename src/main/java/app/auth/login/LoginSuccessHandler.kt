/*
 * Turns a successful social sign-in into a server login. It derives LoginInfo, a platform string
 * and an app id from the result's platform, then logs a registration event and copies the profile
 * into PrefUser. It submits the auth request before handing the result to authCallback.
 */
package app.auth.login

import app.connectivity.formatBack
import app.model.LoginInfo
import app.presenter.login.model.AuthResult
import app.presenter.login.model.LoginKey as LoginType
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefUser

class LoginSuccessHandler(
    private val auth: Auth,
) : (AuthResult) -> Unit {

    override fun invoke(loginResult: AuthResult) {
        val loginInfo = LoginInfo()
        loginInfo.id = loginResult.id
        loginInfo.userIdSocial = loginResult.userIdSocial
        // Only VK carries an SDK version; every other platform leaves it null.
        loginInfo.sdkVersion = when (loginResult.platform) {
            LoginType.VK -> "5.90"
            else -> null
        } //sdk version

        // A platform outside the four listed is sent as the literal text "null", not as a null
        // value.
        val platform = when (loginResult.platform) {
            LoginType.GOOGLE -> "google"
            LoginType.VK -> "vk"
            LoginType.FACEBOOK -> "fb"
            LoginType.GOOGLE_PLAY -> "google_play"
            else -> "null"
        }

        // For the four listed platforms authId stays null when the matching PrefUser id is unset,
        // while other platforms get the text "null".
        var authId: String? = null
        when (loginResult.platform) {
            LoginType.GOOGLE -> PrefUser.authAppIdGoogle?.let { authId = it.formatBack() }
            LoginType.VK -> PrefUser.authAppIdVk?.let { authId = it.formatBack() }
            LoginType.FACEBOOK -> PrefUser.authAppIdFb?.let { authId = it.formatBack() }
            LoginType.GOOGLE_PLAY -> PrefUser.authAppIdGooglePlay?.let {
                authId = it.formatBack()
            }
            else -> authId = "null"
        }

        auth.analytic.logRegister(loginResult)

        PrefUser.userIdSocial = loginResult.userIdSocial
        PrefUser.platform = loginResult.platform.name
        PrefUser.userName = loginResult.userName
        PrefUser.email = loginResult.email
        PrefUser.userNikNameSocial = loginResult.userNicknameSocial
        PrefUser.profilePicture = loginResult.profilePicture
        PrefUser.gender = loginResult.gender
        PrefUser.birthday = loginResult.birthday

        // The false flag marks a first attempt; LoginRequestHandler's merge-conflict retry passes
        // true.
        auth.submitAuthRequest(loginInfo, false, platform, authId, loginResult)
        auth.authCallback?.invoke(loginResult)
    }
}
