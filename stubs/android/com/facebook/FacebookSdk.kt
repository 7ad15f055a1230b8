// Stand-in for the Facebook SDK's core: application id and initialization state, and the types
// that the login stand-in (com.facebook.login) reports with.
package com.facebook

import android.content.Context

object FacebookSdk {
    private var applicationId: String? = null
    private var initialized = false

    @JvmStatic
    fun setApplicationId(id: String?) {
        applicationId = id
    }

    @JvmStatic
    fun sdkInitialize(context: Context?) {
        initialized = context != null && !applicationId.isNullOrBlank()
    }

    @JvmStatic
    fun isInitialized() = initialized
}

class AccessToken(val token: String, val userId: String)

class Profile(val id: String, val name: String?, val firstName: String?)

open class FacebookException(message: String?) : RuntimeException(message)

interface FacebookCallback<T> {
    fun onSuccess(result: T)
    fun onCancel()
    fun onError(error: FacebookException)
}
