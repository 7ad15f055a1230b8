/*
 * Wraps a billing payload for Gson serialization, optionally under a key. The secondary
 * constructors turn a plain string, a map or a JSONObject into a map value, and the data getter
 * nests that value under key when key is set.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class BillingTransitData(
    @SerializedName("key") var key: String? = null,
    @SerializedName("value") var value: Any,
) {

    /**
     * A bare string becomes a one-entry map under billing_data.
     */
    constructor(value: String) : this(key = null, value = mapOf("billing_data" to value))
    constructor(value: Map<String, Any>) : this(key = null, value = value)

    /**
     * The JSON object is turned into a HashMap by a Gson round trip.
     */
    constructor(json: JSONObject) : this(
        key = null,
        value = Gson().fromJson(json.toString(), HashMap::class.java)
    )

    // Reads the value wrapped under its key, if there is one
    var data: Any? = null
        get() {
            val key = this.key
            return if (key != null) mapOf(key to value) else value
        }
        set(data) {
            field = data
        }
}
