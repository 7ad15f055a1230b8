/*
 * User section of RegisterData, with eight nullable String fields that all default to null. Gson
 * maps the camelCase properties to snake_case keys, for example userId to user_id and adsId to
 * ads_id.
 */
package app.analytics.model

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("country") // user
    var country: String? = null,
    @SerializedName("user_id") // user
    var userId: String? = null,
    @SerializedName("city") // user
    var city: String? = null,
    @SerializedName("ads_id") // user
    var adsId: String? = null,
    @SerializedName("bundle_id") // user
    var bundleId: String? = null,
    @SerializedName("platform_name") // user
    var platformName: String? = null,
    @SerializedName("lang") // user
    var lang: String? = null,
    @SerializedName("user_agent") // user
    var userAgent: String? = null
)
