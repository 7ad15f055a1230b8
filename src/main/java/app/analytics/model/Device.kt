/*
 * Device section of RegisterData, which Gson serializes under snake_case keys. Every field is
 * nullable, but screenOrient and androidSdk default to 0, so they are written as 0 when unset. The
 * other unset fields stay null, and Gson's default configuration leaves null fields out of the
 * output.
 */
package app.analytics.model

import com.google.gson.annotations.SerializedName

/**
 * listApps holds ListAppsItem entries, so list_apps serializes as an array of objects that each
 * carry only an id key.
 */
data class Device(
    @SerializedName("is_tablet") // device
    var isTablet: Boolean? = null,
    @SerializedName("screen_res") // device
    var screenRes: String? = null,
    @SerializedName("board_hardware") // device
    var boardHardware: String? = null,
    @SerializedName("screen_orient") // device
    var screenOrient: Int? = 0,
    @SerializedName("incremental") // device
    var incremental: String? = null,
    @SerializedName("android_sdk") // device
    var androidSdk: Int? = 0,
    @SerializedName("manufacture") // device
    var manufacture: String? = null,
    @SerializedName("list_apps") // device
    var listApps: List<ListAppsItem>? = null,
    @SerializedName("serial") // device
    var serial: String? = null,
    @SerializedName("host") // device
    var host: String? = null,
    @SerializedName("fingerprint") // device
    var fingerprint: String? = null,
    @SerializedName("model") // device
    var model: String? = null,
    @SerializedName("id") // device
    var id: String? = null,
    @SerializedName("brand") // device
    var brand: String? = null
)
