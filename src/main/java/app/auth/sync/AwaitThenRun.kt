/*
 * Awaits a deferred on the IO dispatcher, then passes its value to the block.
 */
package app.auth.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend inline fun CoroutineScope.awaitThenRun(deferred: Deferred<Any?>, crossinline block: suspend (Any?) -> Unit) {
    try {
        block(withContext(Dispatchers.IO) { deferred.await() })
    } catch (e: Exception) {
        // Failures from the await or from the block are printed and swallowed.
        e.printStackTrace()
    }
}
