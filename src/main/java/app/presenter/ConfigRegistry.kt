package app.presenter

import android.app.Application
import androidx.fragment.app.FragmentActivity
import app.auth.vk.OptionsHolder
import app.auth.vk.VkAuthProvider
import app.presenter.facebook.FacebookConfig
import app.presenter.facebook.FacebookLoginModule
import app.presenter.flags.FlagOptions
import app.presenter.flags.GoogleLoginModule
import app.presenter.googleplay.GooglePlayConfig
import app.presenter.googleplay.GooglePlayLoginModule
import app.presenter.login.callback.ResultListener
import app.presenter.login.error.AuthError
import app.presenter.login.model.AuthResult
import app.presenter.login.model.LoginKey
import app.presenter.login.model.LoginValue

/**
 * The social logins that are configured, and one login module per config for the attached activity.
 */
object ConfigRegistry {
    /**
     * Null until something assigns it.
     */
    var currentApplication: Application? = null
    val configs = mutableMapOf<LoginKey, LoginValue>()
    /**
     * A null entry comes from a config type with no module; the lookup runs again on every
     * setActivity.
     */
    val modules = mutableMapOf<LoginKey, ActivityPresenter?>()

    fun get(key: LoginKey): LoginValue? = configs[key]

    /**
     * Throws rather than returning null, for callers that cannot go on without the login
     * configured.
     */
    fun requireConfig(key: LoginKey): LoginValue = configs[key] ?: throw AuthError("$key login is not configured")

    /**
     * A module that exists moves to the new activity; a config without one gets its module made.
     */
    fun setActivity(activity: FragmentActivity) {
        configs.forEach { (key, config) ->
            val module = modules[key]
            // This only adds or moves modules and never removes one, even when its config is gone
            // from configs.
            if (module != null) module.setActivity(activity) else modules[key] = when (config) {
                is FacebookConfig -> FacebookLoginModule(activity)
                is FlagOptions -> GoogleLoginModule(activity)
                is GooglePlayConfig -> GooglePlayLoginModule(activity)
                is OptionsHolder -> VkAuthProvider(activity)
                else -> null
            }
        }
    }
}

/**
 * Hands a module's result to the success handler and its error to the error handler.
 */
class SocialAuthCallbacks(
    private val onSuccess: (AuthResult) -> Unit,
    private val onError: (Throwable) -> Unit
) : ResultListener {
    override fun onResult(result: AuthResult?, error: Exception?) {
        // A result wins even if an error is also passed; with neither, onError still gets a
        // generic AuthError.
        if (result != null) onSuccess(result) else onError(error ?: AuthError("Failed to get results."))
    }
}
