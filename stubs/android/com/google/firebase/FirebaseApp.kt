// Stand-in for Firebase's app registry: keeps the apps that are initialized with their options.
package com.google.firebase

import android.content.Context

class FirebaseOptions private constructor(val applicationId: String, val apiKey: String, val databaseUrl: String?, val storageBucket: String?) {
    class Builder {
        private var applicationId = ""
        private var apiKey = ""
        private var databaseUrl: String? = null
        private var storageBucket: String? = null
        fun setApplicationId(id: String) = apply { applicationId = id }
        fun setApiKey(key: String) = apply { apiKey = key }
        fun setDatabaseUrl(url: String?) = apply { databaseUrl = url }
        fun setStorageBucket(bucket: String?) = apply { storageBucket = bucket }
        fun build() = FirebaseOptions(applicationId, apiKey, databaseUrl, storageBucket)
    }
}

class FirebaseApp private constructor(val options: FirebaseOptions) {
    fun delete() {
        apps.remove(this)
    }

    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = apps.toList()

        /**
         * Each call adds another app, and getInstance gives the first one; Firebase instead throws
         * IllegalStateException when the default app already exists.
         */
        @JvmStatic
        fun initializeApp(context: Context, options: FirebaseOptions) = FirebaseApp(options).also { apps.add(it) }

        @JvmStatic
        fun getInstance(): FirebaseApp = apps.firstOrNull()
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process.")
    }
}
