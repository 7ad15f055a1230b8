// Stand-in for the VK SDK: login opens VK's login screen for a result (request code 282), and the
// login completes only with the account that a test or the example hands back (loginResult). API
// requests are answered from that account: users.get gives its id, names and the profile fields
// asked for, as VK's server would.
package com.vk.api.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.requests.VKRequest
import org.json.JSONArray
import org.json.JSONObject

interface VKApiCallback<T> {
    fun success(result: T)
    fun fail(error: Exception)
}

object VK {
    private const val LOGIN_REQUEST = 282
    private var account: JSONObject? = null

    @JvmStatic
    fun initialize(context: Context) {
        getAppId(context)
    }

    @JvmStatic
    fun getAppId(context: Context): Int {
        val id = context.resources.getIdentifier("com_vk_sdk_AppId", "integer", context.packageName)
        return context.resources.getInteger(id)
    }

    @JvmStatic
    fun login(activity: Activity, scopes: Collection<VKScope>) {
        activity.startActivityForResult(Intent("com.vk.auth.LOGIN").putExtra("scope", scopes.joinToString(",")), LOGIN_REQUEST)
    }

    /** VK's login screen result for an account: what a test or the example hands back. */
    @JvmStatic
    fun loginResult(userId: Int, token: String, email: String, firstName: String, lastName: String, profile: Map<String, String> = emptyMap()): Intent = Intent()
        .putExtra("user_id", userId).putExtra("access_token", token).putExtra("email", email)
        .putExtra("first_name", firstName).putExtra("last_name", lastName).putExtra("profile", JSONObject(profile).toString())

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: VKAuthCallback): Boolean {
        if (requestCode != LOGIN_REQUEST || data == null) return false
        val token = data.getStringExtra("access_token")
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onLoginFailed(VKAuthCallback.AUTH_CANCELED)
            return true
        }
        val userId = data.getIntExtra("user_id", 0)
        account = JSONObject(data.getStringExtra("profile") ?: "{}").put("id", userId)
            .put("first_name", data.getStringExtra("first_name")).put("last_name", data.getStringExtra("last_name"))
        callback.onLogin(VKAccessToken(userId, token, data.getStringExtra("email")))
        return true
    }

    @JvmStatic
    fun <T> execute(request: VKRequest<T>, callback: VKApiCallback<T>) {
        val user = account
        // Only users.get is answered here; every other method fails, unlike VK's server, which
        // serves its whole API.
        if (request.method != "users.get" || user == null) {
            callback.fail(IllegalStateException("VK request ${request.method} failed: not authorized"))
            return
        }
        val ids = request.params["user_ids"]?.split(",")
        val fields = listOf("id", "first_name", "last_name") + request.params["fields"].orEmpty().split(",")
        val users = JSONArray()
        if (ids == null || user.getInt("id").toString() in ids) users.put(JSONObject(user, fields.filter { user.has(it) }.toTypedArray()))
        try {
            callback.success(request.parse(JSONObject().put("response", users)))
        } catch (e: Exception) {
            callback.fail(e)
        }
    }
}
