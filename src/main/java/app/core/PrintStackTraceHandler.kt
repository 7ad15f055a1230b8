/*
 * Handles a coded error only by printing its stack trace.
 */
package app.core

import app.error.CodedException

internal object PrintStackTraceHandler : (CodedException) -> Unit {
    override fun invoke(error: CodedException) {
        error.printStackTrace()
    }
}
