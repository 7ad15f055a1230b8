/*
 * Gson envelope whose defaults give an empty RegisterData, a fixed version string and ts set to
 * epoch milliseconds at construction.
 */
package app.analytics.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class AnalyticsRegisterRequest(
    @SerializedName("t")
    var T: Int? = null,
    @SerializedName("d")
    var data: RegisterData? = RegisterData(),
    @SerializedName("v")
    var version: String? = "1.2.6",
    @SerializedName("ts")
    var ts: Long? = Date().time
)
