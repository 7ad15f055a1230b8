/*
 * One list_apps array element, serialized by Gson as an object with a single id key.
 */
package app.analytics.model

import com.google.gson.annotations.SerializedName

data class ListAppsItem(
    @SerializedName("id") // device.list_apps
    val id: String? = null
)
