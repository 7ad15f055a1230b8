package app.api.request

import com.google.gson.annotations.SerializedName

/**
 * E-mail credentials; isLogin picks logging in (true) or signing up (false).
 */
data class LoginRequest(
    @SerializedName("password") val pass: String,
    @SerializedName("email") val email: String,
    @SerializedName("is_login") val isLogin: Boolean = true
)
