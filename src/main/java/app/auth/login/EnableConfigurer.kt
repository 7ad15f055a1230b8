/*
 * Configurer that switches the given FlagOptions on, changing nothing else.
 */
package app.auth.login

import app.presenter.flags.FlagOptions

internal object EnableConfigurer : (FlagOptions) -> Unit {
    override fun invoke(config: FlagOptions) {
        config.enabled = true
    }
}
