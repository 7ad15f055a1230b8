/*
 * Turns the `users.get` reply into an `AuthResult` for `VkAuthProvider`. It takes the profile
 * fields from the first user, and the email and access token from the login token. An empty list
 * or a failed request becomes an `AuthError` instead.
 */
package app.auth.vk

import app.presenter.login.error.AuthError
import app.presenter.login.model.AuthResult
import app.presenter.login.model.LoginKey
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.auth.VKAccessToken

class VkUserCallback(
    private val provider: VkAuthProvider,
    private val token: VKAccessToken?
) : VKApiCallback<List<VkUser>> {

    /**
     * Only the first user is used. `userName` joins the first and last names with a space, so "A"
     * and "B" give "A B".
     */
    override fun success(result: List<VkUser>) {
        if (result.isEmpty()) {
            provider.deliverError(AuthError("Failed to get results."))
        } else {
            val user = result.first()
            // A null token, or a token without an email, gives an empty string.
            val email = token?.email.orEmpty()
            provider.deliverResult(
                AuthResult().apply {
                    platform = LoginKey.VK
                    isLoggedIn = true
                    userIdSocial = user.id.toString()
                    userName = "${user.firstName} ${user.lastName}"
                    birthday = user.bdate
                    profilePicture = user.photoMax
                    firstName = user.firstName
                    userNicknameSocial = user.nickname
                    this.email = email
                    id = token?.accessToken.orEmpty()
                }
            )
        }
    }

    override fun fail(error: Exception) {
        // A null message from the error becomes an empty string inside the wrapped exception.
        provider.deliverError(AuthError("Failed to get results.", Exception(error.localizedMessage.orEmpty())))
    }
}
