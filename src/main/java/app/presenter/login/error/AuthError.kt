package app.presenter.login.error

/**
 * A social login that failed or is not configured.
 */
class AuthError(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * Takes the cause's message, which may be null, and keeps the cause.
     */
    constructor(cause: Throwable) : this(cause.message, cause)
}
