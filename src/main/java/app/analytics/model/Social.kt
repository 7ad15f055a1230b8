/*
 * Social-profile section of RegisterData, which Gson maps to snake_case keys such as access_token
 * and first_name. Every field is a nullable String that defaults to null, including age and
 * birthday, so nothing here enforces a format or numeric range and callers pass these values as
 * text.
 */
package app.analytics.model

import com.google.gson.annotations.SerializedName

data class Social(
    @SerializedName("access_token") // social
    var accessToken: String? = null,
    @SerializedName("birthday") // social
    var birthday: String? = null,
    @SerializedName("age_range") // social
    var ageRange: String? = null,
    @SerializedName("gender") // social
    var gender: String? = null,
    @SerializedName("name") // social
    var name: String? = null,
    @SerializedName("nickname") // social
    var nickname: String? = null,
    @SerializedName("id") // social
    var id: String? = null,
    @SerializedName("first_name") // social
    var firstName: String? = null,
    @SerializedName("platform") // social
    var platform: String? = null,
    @SerializedName("email") // social
    var email: String? = null,
    @SerializedName("age") // social
    var age: String? = null
)
