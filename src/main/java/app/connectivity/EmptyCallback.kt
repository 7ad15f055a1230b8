/*
 * Singleton no-argument callback that does nothing, for use wherever a () -> Unit is required.
 */
package app.connectivity

internal object EmptyCallback : () -> Unit {
    override fun invoke() = Unit
}
