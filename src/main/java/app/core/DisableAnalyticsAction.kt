/*
 * Stores a languages response in preferences, clears the first-launch flag, then fires the
 * language-update callback if one is set.
 */
package app.core

import app.billing.locale.LangsResponse
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefAnalytics

internal class DisableAnalyticsAction(val languageUpdate: TortaFen.LanguageUpdateCallback) : suspend (LangsResponse) -> Unit {
    override suspend fun invoke(model: LangsResponse) {
        model.applyToPrefs()
        PrefAnalytics.isFirstLaunch = false
        languageUpdate.callback?.invoke()
    }
}
