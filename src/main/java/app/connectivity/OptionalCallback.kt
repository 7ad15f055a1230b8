/*
 * Non-null () -> Unit wrapper around a nullable callback; when the callback is null, invoking the
 * wrapper does nothing.
 */
package app.connectivity

internal class OptionalCallback(
    val callback: (() -> Unit)?
) : () -> Unit {

    override fun invoke() {
        callback?.invoke()
    }

}
