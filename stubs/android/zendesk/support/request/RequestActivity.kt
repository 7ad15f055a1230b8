// Stand-in for the Zendesk new-request screen: showing it files the request on the help desk stand-in.
package zendesk.support.request

import android.content.Context
import android.content.Intent
import zendesk.support.Request
import zendesk.support.Support

object RequestActivity {
    class Builder {
        private var subject = ""
        private var tags = listOf<String>()
        fun withRequestSubject(subject: String) = apply { this.subject = subject }
        fun withTags(vararg tags: String) = apply { this.tags = tags.toList() }
        fun show(context: Context) {
            // Filed on show here; Zendesk files on send.
            Support.requests.add(Request((Support.requests.size + 1).toString(), subject, tags))
            context.startActivity(Intent("zendesk.support.REQUEST").putExtra("subject", subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    @JvmStatic
    fun builder() = Builder()
}
