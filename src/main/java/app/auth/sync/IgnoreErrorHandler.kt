/*
 * Error callback that discards every error, for callers that need no failure handling.
 */
package app.auth.sync

import app.error.CodedException

object IgnoreErrorHandler : (CodedException?) -> Unit {
    override fun invoke(error: CodedException?) {
        // noop
    }
}
