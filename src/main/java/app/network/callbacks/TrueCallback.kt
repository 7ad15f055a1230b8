/*
 * Turns a Boolean callback into a no-argument one that always passes true.
 */
package app.network.callbacks

internal class TrueCallback(val callback: (b: Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        callback.invoke(true)
    }
}
