package app.core

import retrofit2.Response

// Accepts the response and ignores it.
internal class AckResponseSink : suspend (Response<*>) -> Unit {
    /**
     * Body is empty on purpose, so callers can pass this where any response handler is required.
     */
    override suspend fun invoke(response: Response<*>) {
    }
}
