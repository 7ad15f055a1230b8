/*
 * Fills a LoginStore's result cache with one config each for Facebook, Google, Google Play and VK.
 * Each config is created, given its stored key where the provider needs one, then handed to a
 * configurer that adjusts it. Auth.initialize invokes this before copying the cache into
 * ConfigRegistry.
 */
package tortafen.octomobsdk.features.auth

import app.presenter.LoginStore
import app.presenter.facebook.FacebookConfig
import app.presenter.flags.FlagOptions
import app.presenter.googleplay.GooglePlayConfig
import app.presenter.login.model.LoginKey
import app.auth.vk.OptionsHolder
import app.auth.login.EmptyConfigurer
import app.auth.login.EnableConfigurer
import app.auth.login.LargeImageConfigurer
import app.auth.login.SavedUserConfigurer
import app.connectivity.formatBack
import tortafen.octomobsdk.shared.PrefUser

/**
 * Implementing the function type lets callers invoke the object directly, as
 * SocialLoginSetup(store).
 */
internal object SocialLoginSetup: (LoginStore) -> Unit {
    override fun invoke(store: LoginStore) {
        // Keys are decoded with formatBack, and a missing key yields an empty string, yet the
        // entry is still written; each assignment replaces any earlier config for that key.
        store.resultCache[LoginKey.FACEBOOK] =
            facebookConfig(PrefUser.facebookKey?.formatBack() ?: "", LargeImageConfigurer)
        store.resultCache[LoginKey.GOOGLE] =
            googleLoginConfig(PrefUser.FirebaseClientTokenId?.formatBack() ?: "", EnableConfigurer)
        store.resultCache[LoginKey.GOOGLE_PLAY] = googlePlayConfig(SavedUserConfigurer)
        store.resultCache[LoginKey.VK] = vkConfig(EmptyConfigurer)
    }

    private fun facebookConfig(applicationId: String, configurator: (FacebookConfig) -> Unit): FacebookConfig {
        return FacebookConfig().apply {
            appId = applicationId
            // The configurator runs after appId is set, so it sees the id and any value it assigns
            // takes precedence.
            configurator(this)
        }
    }

    private fun googleLoginConfig(clientTokenId: String, configurator: (FlagOptions) -> Unit): FlagOptions {
        return FlagOptions().apply {
            this.clientTokenId = clientTokenId
            configurator(this)
        }
    }

    private fun googlePlayConfig(configurator: (GooglePlayConfig) -> Unit): GooglePlayConfig {
        return GooglePlayConfig().apply {
            configurator(this)
        }
    }

    private fun vkConfig(configurator: (OptionsHolder) -> Unit): OptionsHolder {
        return OptionsHolder().apply {
            configurator(this)
        }
    }
}
