/*
 * Holds the Facebook login settings and runs the login through Facebook's LoginManager. startLogin
 * asks for the public profile and e-mail using the module's current activity. Facebook's result
 * reaches onActivityResult, which turns a success into an AuthResult and a cancel or error into an
 * AuthError. The picture size comes from the registered FacebookConfig, with Normal used when
 * there is none.
 */
package app.presenter.facebook

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.presenter.ActivityPresenter
import app.presenter.ConfigRegistry
import app.presenter.login.error.AuthError
import app.presenter.login.model.AuthResult
import app.presenter.login.model.LoginKey
import app.presenter.login.model.LoginValue
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class FacebookConfig : LoginValue() {
    enum class ImageSize { Small, Normal, Large }

    var appId = ""
    var cropped = true
    var imageSize = ImageSize.Normal
    var fullScreen = false
}

/**
 * Facebook login: startLogin opens Facebook's login, its result comes back through onActivityResult.
 */
class FacebookLoginModule(activity: FragmentActivity) : ActivityPresenter(activity) {
    override fun startLogin() {
        // With no attached activity, the login fails at once with an error instead of starting.
        val current = activity ?: return deliverError(AuthError("Failed to get results."))
        try {
            LoginManager.getInstance().logIn(current, listOf("public_profile", "email"))
        } catch (e: FacebookException) {
            deliverError(AuthError(e))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // There is no request-code check here; every result is handed to LoginManager.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val size = (ConfigRegistry.get(LoginKey.FACEBOOK) as? FacebookConfig)?.imageSize ?: FacebookConfig.ImageSize.Normal
                deliverResult(AuthResult().apply {
                    platform = LoginKey.FACEBOOK
                    isLoggedIn = true
                    // id carries the access token, and userIdSocial carries the Facebook user id.
                    id = result.accessToken.token
                    userIdSocial = result.accessToken.userId
                    userName = result.profile.name.orEmpty()
                    firstName = result.profile.firstName.orEmpty()
                    // The type comes from the enum name in lower case, so ImageSize.Large gives
                    // type=large.
                    profilePicture = "https://graph.facebook.com/${result.accessToken.userId}/picture?type=${size.name.lowercase()}"
                })
            }

            override fun onCancel() = deliverError(AuthError("User has cancelled the job."))

            override fun onError(error: FacebookException) = deliverError(AuthError(error))
        })
    }
}
