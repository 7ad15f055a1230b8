/*
 * Runs VK sign-in for an activity and reports the outcome through `deliverResult` or
 * `deliverError`. `startLogin` first checks that a VK app id is configured, then opens VK login
 * with wall, photos, email and offline scopes. The login screen's answer comes back through
 * `onActivityResult`, where the VK SDK hands it to a local `VKAuthCallback`. On success, a
 * `users.get` request runs through `UsersGetRequest`, and `VkUserCallback` turns its reply into
 * the final result. A cancel, a failed login and a missing app id each end as an `AuthError`.
 */
package app.auth.vk

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.presenter.ActivityPresenter
import app.presenter.ConfigRegistry
import app.presenter.login.error.AuthError
import app.presenter.login.model.LoginKey
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.requests.VKRequest
import org.json.JSONObject

class VkAuthProvider(activity: FragmentActivity) : ActivityPresenter(activity) {
    /**
     * Loaded on first access by `VkConfigLoader`. The cast there throws if the registry holds
     * another type under `LoginKey.VK`.
     */
    private val config by lazy(VkConfigLoader)

    /**
     * Results with any other request code are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = object : VKAuthCallback {
            override fun onLogin(token: VKAccessToken) {
                // The empty id array means the request is sent without `user_ids`. The token is
                // passed on so `VkUserCallback` can read the email and access token from it.
                VK.execute(
                    UsersGetRequest(intArrayOf()),
                    VkUserCallback(this@VkAuthProvider, token)
                )
            }
            override fun onLoginFailed(errorCode: Int) {
                deliverError(AuthError("Failed to get results.", Exception(errorCode.toString())))
            }
        }
        // 282 is the request code of the VK login screen
        if (requestCode == 282) {
            // Short-circuiting keeps null data away from the SDK. A false return means the SDK did
            // not handle the result, which is reported the same way as a cancel.
            if (data == null || !VK.onActivityResult(requestCode, resultCode, data, callback)) {
                deliverError(AuthError("User has cancelled the job."))
            }
        }
    }

    override fun startLogin() {
        try {
            // Called only as a check. Any exception, including the one thrown when there is no
            // activity or base context, reports an error and returns before `VK.login`.
            VK.getAppId(activity?.baseContext ?: throw NullPointerException())
        } catch (e: Exception) {
            Log.e("TortaFen", "AppId for VK has not been configured \n <integer name=\\\"com_vk_sdk_AppId\\\">your_app_id</integer> is not found in your resources.xml\"")
            deliverError(AuthError(Exception("AppId for VK has not been configured")))
            return
        }
        VK.login(activity as Activity, arrayListOf(VKScope.WALL, VKScope.PHOTOS, VKScope.EMAIL, VKScope.OFFLINE))
    }

    object VkConfigLoader : () -> OptionsHolder {
        override fun invoke(): OptionsHolder =
            ConfigRegistry.get(LoginKey.VK) as OptionsHolder
    }

    /**
     * Each entry in `uids` becomes part of a comma-joined list, so ids 1 and 2 give `user_ids`
     * "1,2".
     */
    class UsersGetRequest(
        uids: IntArray
    ) : VKRequest<List<VkUser>>("users.get") {
        init {
            if (uids.isNotEmpty()) {
                addParam("user_ids", uids.joinToString(separator = ","))
            }
            // These field names are the keys that `parse` reads back.
            addParam("fields", "photo_200,nickname,screen_name,bdate,city,photo_max")
        }

        /**
         * `getJSONArray` throws if "response" is absent. Any key missing from a user object falls
         * back to 0, "" or false.
         */
        override fun parse(r: JSONObject): List<VkUser> {
            val array = r.getJSONArray("response")
            val result = mutableListOf<VkUser>()
            for (i in 0 until array.length()) {
                val json = array.getJSONObject(i)
                result.add(
                    VkUser(
                        json.optInt("id", 0),
                        json.optString("first_name", ""),
                        json.optString("last_name", ""),
                        json.optString("photo_200", ""),
                        json.optString("nickname", ""),
                        json.optString("screen_name", ""),
                        json.optString("bdate", ""),
                        json.optString("city", ""),
                        json.optString("photo_max", ""),
                        json.optBoolean("deactivated", false)
                    )
                )
            }
            return result
        }
    }
}
