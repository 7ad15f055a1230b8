package app.auth.vk

import app.presenter.login.model.LoginValue

/**
 * The VK login's config; VK's app id comes from the game's resources.
 */
class OptionsHolder : LoginValue()
