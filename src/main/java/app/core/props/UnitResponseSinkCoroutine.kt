package app.core.props

import retrofit2.Response

// Accepts the response and ignores it.
class UnitResponseSinkCoroutine : suspend (Response<*>) -> Unit {
    /**
     * Body is empty on purpose; the response is accepted and ignored.
     */
    override suspend fun invoke(response: Response<*>) {
    }
}
