/*
 * Stores support desk settings and request IDs in Kotpref shared preferences.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefSupport : KotprefModel() {
    var zendeskUrl: String? by nullableStringPref()
    var zendeskClientId: String? by nullableStringPref()
    var zendeskAppId: String? by nullableStringPref()

    /**
     * Declared val, so callers change its contents through the mutable set, which starts empty.
     */
    val zendeskReqsIDsWithSysComment: MutableSet<String> by stringSetPref(emptySet())
}
