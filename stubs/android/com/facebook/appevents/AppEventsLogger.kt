// Stand-in for Facebook app events: the logger keeps the events it is given, in order.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle

object AppEventsConstants {
    const val EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved"
}

class AppEventsLogger private constructor() {
    val loggedEvents = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(eventName: String) = logEvent(eventName, null)

    fun logEvent(eventName: String, parameters: Bundle?) {
        loggedEvents.add(eventName to parameters)
    }

    companion object {
        @JvmStatic
        fun newLogger(context: Context) = AppEventsLogger()
    }
}
