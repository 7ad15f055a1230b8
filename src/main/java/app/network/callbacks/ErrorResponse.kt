/*
 * Gson body model that holds an API error under the "error" key.
 */
package app.network.callbacks

import com.google.gson.annotations.SerializedName
import tortafen.common.network.ApiError

internal data class ErrorResponse(
    @SerializedName("error") var error: ApiError? = null
)
