/*
 * Handles a coded exception by printing its stack trace, nothing more.
 */
package app.support

import app.error.CodedException

internal object PrintStackTraceHandler : Function1<CodedException, Unit> {
    override fun invoke(exception: CodedException) {
        exception.printStackTrace()
    }
}
