/*
 * Error handler that drops every CodedException without logging or rethrowing.
 */
package app.auth.login

import app.error.CodedException

internal object IgnoreErrorHandler : (CodedException) -> Unit {
    override fun invoke(exception: CodedException) = Unit
}
