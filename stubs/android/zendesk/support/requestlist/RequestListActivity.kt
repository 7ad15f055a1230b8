// Stand-in for the Zendesk request list screen.
package zendesk.support.requestlist

import android.content.Context
import android.content.Intent

object RequestListActivity {
    class Builder {
        fun show(context: Context) {
            // Starts an implicit intent by action name, whereas the Zendesk SDK's builder opens
            // its own request list activity.
            context.startActivity(Intent("zendesk.support.REQUEST_LIST").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    @JvmStatic
    fun builder() = Builder()
}
