/*
 * Enables Google Play sign-in with saved-user reuse. Its server client id is the stored
 * googleOAuthWebId passed through formatBack(), or null when none is stored.
 */
package app.auth.login

import app.presenter.googleplay.GooglePlayConfig
import app.connectivity.formatBack
import tortafen.octomobsdk.shared.PrefUser

internal object SavedUserConfigurer : (GooglePlayConfig) -> Unit {
    override fun invoke(config: GooglePlayConfig) {
        config.serverClientId = PrefUser.googleOAuthWebId?.formatBack()
        config.enabled = true
        config.useSavedUser = true
    }
}
