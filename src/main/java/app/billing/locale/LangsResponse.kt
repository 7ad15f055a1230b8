package app.billing.locale

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

/**
 * The game's languages and the one the server picked for this device.
 */
data class LangsResponse(
    @SerializedName("lang") val lang: String? = null,
    @SerializedName("langs") val langs: List<String>? = null
) {
    fun applyToPrefs() {
        // A null list keeps the stored languages, while an empty list clears them.
        langs?.let {
            PrefGame.supportedLangs.clear()
            PrefGame.supportedLangs.addAll(it)
        }
        // A null lang keeps the current language.
        lang?.let { PrefGame.currentLang = it }
    }
}

/**
 * One key's translations; a missing language is null and falls back to the key.
 */
data class LocalesResponse(
    val de: String? = null,
    val fr: String? = null,
    val it: String? = null,
    val pl: String? = null,
    val ro: String? = null,
    val es: String? = null,
    val ru: String? = null,
    val cs: String? = null
)
