/*
 * Options configurer that leaves the given OptionsHolder unchanged.
 */
package app.auth.login

import app.auth.vk.OptionsHolder

internal object EmptyConfigurer : (OptionsHolder) -> Unit {
    override fun invoke(options: OptionsHolder) = Unit
}
