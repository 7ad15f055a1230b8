// Stand-in for AppsFlyer attribution: one install id per app, and the events it is given, kept in order.
package com.appsflyer

import android.app.Application
import android.content.Context
import java.util.UUID

class AppsFlyerLib private constructor() {
    private val uid = UUID.randomUUID().toString()
    var devKey: String? = null
        private set
    val trackedEvents = mutableListOf<Pair<String, Map<String, Any?>>>()

    fun getAppsFlyerUID(context: Context) = uid

    fun init(key: String, conversionListener: Any?, context: Context) = apply { devKey = key }

    /**
     * Does nothing in this stub.
     */
    fun startTracking(application: Application) = Unit

    fun trackEvent(context: Context, eventName: String, eventValues: Map<String, Any?>) {
        if (devKey != null) trackedEvents.add(eventName to eventValues)
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance() = instance
    }
}
