/*
 * Picks which support screen to show from the result of a request lookup. On an error, a null
 * result or an empty list, it opens a new-ticket screen titled with the app label and tagged with
 * the platform and game bundle. Otherwise it opens the list of existing tickets.
 */
package app.support

import android.content.Context
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import tortafen.octomobsdk.shared.PrefGame

internal class RequestOpenCallback(
        private val context: Context
) : ZendeskCallback<Any?>() {
    override fun onError(response: ErrorResponse?) {
        // Open a new ticket
        val requestActivity = zendesk.support.request.RequestActivity.builder().apply {
            withRequestSubject(
                    context.applicationInfo.loadLabel(context.packageManager).toString()
            )
            withTags("android", PrefGame.gameBundle)
        }
        requestActivity.show(context)
    }

    override fun onSuccess(response: Any?) {
        // The unchecked cast expects null or a list; a non-null value of another type throws
        // ClassCastException.
        val requests = response as List<*>?
        if (requests == null || requests.isEmpty()) {
            // Open a new ticket
            val requestActivity = zendesk.support.request.RequestActivity.builder().apply {
                withRequestSubject(
                        context.applicationInfo.loadLabel(context.packageManager).toString()
                )
                withTags("android", PrefGame.gameBundle)
            }
            requestActivity.show(context)
        } else {
            // Open a ticket list
            val requestListActivity = zendesk.support.requestlist.RequestListActivity.builder()
            requestListActivity.show(context)
        }
    }
}
