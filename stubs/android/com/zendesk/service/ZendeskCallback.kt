// Stand-in for the Zendesk support SDK's callback types.
package com.zendesk.service

class ErrorResponse(val reason: String)

abstract class ZendeskCallback<T> {
    abstract fun onSuccess(result: T)
    abstract fun onError(response: ErrorResponse?)
}
