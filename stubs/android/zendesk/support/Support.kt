// Stand-in for the Zendesk help desk: set up with the game's help-desk settings, it keeps the
// user's requests on this device; opening a new request adds one, and the request list reads them.
package zendesk.support

import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback

class Request(val id: String?, val subject: String, val tags: List<String>)

class RequestProvider internal constructor() {
    fun getAllRequests(callback: ZendeskCallback<in List<Request>?>) {
        if (Support.url == null) callback.onError(ErrorResponse("Support is not initialized"))
        else callback.onSuccess(Support.requests.toList())
    }
}

object Support {
    internal var url: String? = null
    internal val requests = mutableListOf<Request>()

    fun init(url: String, appId: String, clientId: String) {
        this.url = url
    }

    fun provider() = RequestProvider()
}
