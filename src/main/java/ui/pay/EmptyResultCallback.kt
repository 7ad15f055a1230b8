/*
 * An error callback that ignores every CodedException it receives.
 */
package ui.pay

import app.error.CodedException

object EmptyResultCallback : (CodedException) -> Unit {
    override fun invoke(error: CodedException) {}
}
