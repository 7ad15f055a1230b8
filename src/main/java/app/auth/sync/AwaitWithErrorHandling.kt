/*
 * Awaits a deferred on the IO dispatcher and passes its result to the block. Any failure,
 * including one thrown by the block, reaches onError as a CodedException. Cancellation is rethrown
 * untouched. Otherwise the throwable's message is parsed as a JSON ErrorResponse, and the
 * throwable itself is used when parsing fails.
 */
package app.auth.sync

import android.util.Log
import app.error.CodedException
import app.network.callbacks.ErrorResponse
import app.presenter.handleApiError
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend inline fun CoroutineScope.awaitWithErrorHandling(deferred: Deferred<Any?>, crossinline block: suspend (Any?) -> Unit, noinline onError: (CodedException?) -> Unit) {
    try {
        val res = withContext(Dispatchers.IO) {
            deferred.await()
        }
        block(res)
    } catch (t: Throwable) {
        // A cancelled scope stays cancelled: nothing runs after it.
        if (t is CancellationException) throw t
        t.printStackTrace()
        try {
            // the exception message is expected to hold the JSON error body
            val err = Gson().fromJson(
                t.message,
                ErrorResponse::class.java
            )

            Log.e("ApiError",err.toString())
            // A missing error field gives the fallback message and a null code.
            handleApiError(CodedException(err.error?.localizedMessage ?: "Failed to parse error",err.error?.code), onError)
        } catch (e: Exception) {
            e.printStackTrace()
            // A CodedException keeps its own code, while any other throwable is wrapped by its
            // message alone.
            if(t is CodedException) {
                return handleApiError(t, onError)
            }
            onError(CodedException(t.localizedMessage))
        }
    }
}
