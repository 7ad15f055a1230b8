// Stand-in for the VK SDK's login types.
package com.vk.api.sdk.auth

class VKAccessToken(val userId: Int, val accessToken: String, val email: String?)

interface VKAuthCallback {
    fun onLogin(token: VKAccessToken)
    fun onLoginFailed(errorCode: Int)

    companion object {
        const val AUTH_CANCELED = 1
    }
}

/**
 * Only four of the VK SDK's scopes.
 */
enum class VKScope { WALL, PHOTOS, EMAIL, OFFLINE }
