// Stand-in for Facebook login: logIn opens the login screen for a result, and the result completes
// only with the account that a test or the example hands back (loginResult); otherwise the login is
// cancelled or fails as Facebook's would.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.Profile

class LoginResult(val accessToken: AccessToken, val profile: Profile)

class LoginManager private constructor() {
    fun logIn(activity: Activity, permissions: Collection<String>) {
        if (!FacebookSdk.isInitialized()) throw FacebookException("The SDK has not been initialized.")
        activity.startActivityForResult(Intent(ACTION_LOGIN).putExtra("permissions", permissions.toTypedArray()), REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: FacebookCallback<LoginResult>): Boolean {
        if (requestCode != REQUEST_CODE) return false
        val token = data?.getStringExtra("access_token")
        val userId = data?.getStringExtra("user_id")
        when {
            resultCode != Activity.RESULT_OK -> callback.onCancel()
            token == null || userId == null -> callback.onError(FacebookException("Login result has no access token."))
            else -> callback.onSuccess(LoginResult(AccessToken(token, userId), Profile(userId, data.getStringExtra("name"), data.getStringExtra("first_name"))))
        }
        return true
    }

    companion object {
        const val ACTION_LOGIN = "com.facebook.LOGIN"
        const val REQUEST_CODE = 64206
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance

        /** The login screen's result for an account: what a test or the example hands back. */
        @JvmStatic
        fun loginResult(token: String, userId: String, name: String, firstName: String): Intent = Intent()
            .putExtra("access_token", token).putExtra("user_id", userId).putExtra("name", name).putExtra("first_name", firstName)
    }
}
