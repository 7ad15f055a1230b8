/*
 * Does nothing, and fills handler slots that need no action, such as a dialog's negative button.
 */
package app.core

internal object NoOpCallback : () -> Unit {
    override fun invoke() {

    }
}
