/*
 * Turns the Facebook config on and sets a large, uncropped image shown full screen.
 */
package app.auth.login

import app.presenter.facebook.FacebookConfig

internal object LargeImageConfigurer : (FacebookConfig) -> Unit {
    override fun invoke(config: FacebookConfig) {
        config.enabled = true
        config.cropped = false
        config.imageSize = FacebookConfig.ImageSize.Large
        config.fullScreen = true
    }
}
