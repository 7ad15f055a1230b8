package app.presenter.login.callback

import app.presenter.login.model.AuthResult

/**
 * Gets one outcome per login: a result with a null error, or an error with a null result.
 */
interface ResultListener {
    /**
     * One of result and error should be non-null; SocialAuthCallbacks checks result first.
     */
    fun onResult(result: AuthResult?, error: Exception?)
}
