/*
 * Holds a server error as a numeric code and a message, read from the JSON keys "code" and "msg",
 * and turns the code into user-facing text.
 */
package tortafen.common.network

import app.presenter.localized
import com.google.gson.annotations.SerializedName

data class ApiError(
    @SerializedName("code") var code: Int? = null,
    @SerializedName("msg") var msg: String = ""
) {
    companion object {
        const val USER_MERGE_CONFLICT_CODE = 1231
    }

    private val String.byLocale: String
        get() = this.localized()

    /**
     * Known codes map to English text run through localized(), and 1300 and 1001 share one
     * message. Any other code, including null or USER_MERGE_CONFLICT_CODE 1231, gets unlocalized
     * fallback text; for example, a null code gives "Unexpected error. Code null".
     */
    internal val localizedMessage: String
        get() = when (this.code) {
            1300,
            1001 -> "Fill all required fields, please.".byLocale
            1201 -> "Such account already exists.".byLocale
            1213 -> "Invalid email address.".byLocale
            1210 -> "Password and confirmation are not the same.".byLocale
            1211 -> "Incorrect password length (6-20 characters).".byLocale
            1212 -> "Unexpected password characters.".byLocale
            1220 -> "Oops! Check email address or password.".byLocale
            1202 -> "Nickname already in use.".byLocale
            1221 -> "Try social networks auth.".byLocale
            1222 -> "No user with such email.".byLocale
            1225 -> "Session expired. Please obtain a new link from RaidCall.".byLocale
            1226 -> "Broken link. Please obtain a new link from RaidCall.".byLocale
            1227 -> "Platform user already exists.".byLocale
            else -> "Unexpected error. Code $code"
        }


}
