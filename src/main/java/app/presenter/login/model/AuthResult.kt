package app.presenter.login.model

/**
 * Which social provider a login went through.
 */
enum class LoginKey { FACEBOOK, GOOGLE, GOOGLE_PLAY, VK }

/**
 * Base of the provider configs kept in the LoginStore and the ConfigRegistry.
 */
open class LoginValue {
    var enabled: Boolean = false
}

/**
 * A provider's login result: its access token (id), the user's id there and the profile.
 */
class AuthResult {
    /**
     * Defaults to FACEBOOK; each module shown here sets platform explicitly.
     */
    var platform: LoginKey = LoginKey.FACEBOOK
    var isLoggedIn: Boolean = false
    /**
     * A token or auth code, depending on the provider, never the user's id.
     */
    var id: String = ""
    var userIdSocial: String = ""
    var userName: String = ""
    var firstName: String = ""
    var email: String = ""
    var userNicknameSocial: String = ""
    var profilePicture: String = ""
    var gender: String = ""
    var birthday: String = ""
}
