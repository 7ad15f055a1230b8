/*
 * Compares the installed build with the server's build numbers and may show an update dialog that
 * cannot be dismissed. checkUpdate needs localized strings first, so when none are cached it
 * fetches them and passes itself as the callback to run again. A build below currentBuild gets an
 * optional prompt. A build below minAllowedBuild gets a forced prompt, where declining exits the
 * process.
 */
package tortafen.octomobsdk.network.response.auth

import app.presenter.localized
import app.presenter.browse
import app.presenter.getAppVersionNumber
import app.ui.dialog.InformDialog
import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefLocales
import kotlin.system.exitProcess

data class Updater(
    @SerializedName("sig") val sig: String? = null,
    @SerializedName("min_allowed_build") val minAllowedBuild: Int? = null,
    @SerializedName("current_version") val currentVersion: String? = null,
    @SerializedName("current_build") val currentBuild: Int? = null,
    @SerializedName("url") val url: String? = null
) {

    internal fun checkUpdate() {
        val locales = PrefLocales.localesMap
        if (locales == null || locales.isBlank()) {
            TortaFen.getInstance().updateLocales(::checkUpdate)
            return
        }

        val activity = TortaFen.getInstance().activity
        // A null currentBuild counts as 0. For example, installed build 12 with currentBuild 15
        // carries on, while 15 with 15 returns.
        if (activity.getAppVersionNumber() >= (currentBuild ?: 0))
            return
        var exitOnNegative = false
        // With installed build 12 and minAllowedBuild 14, this sets exitOnNegative and uses the
        // forced text.
        val text = if ((minAllowedBuild ?: 0) > activity.getAppVersionNumber()) {
            exitOnNegative = true
            "The current version is no longer supported. Please install the update. Download now?".localized()
        } else {
            String.format(
                "Download the new version %s?".localized(),
                currentVersion
            )
        }
        // An IllegalStateException from the fragment manager is caught and ignored, so no dialog
        // is shown.
        try {
            val ft = activity.supportFragmentManager.beginTransaction()
            val prev = activity.supportFragmentManager.findFragmentByTag("Update")
            // A fragment already tagged Update means a dialog is showing, so no second one is
            // added.
            val dialog = if (prev != null) return
            else InformDialog.create("A new version is available".localized(), text)
            dialog.onNegativeClick = { if (exitOnNegative) exitProcess(0) else dialog.close() }
            dialog.isDismissible = false
            dialog.onPositiveClick = {
                url?.let { activity.baseContext.browse(it, true) }
            }
            ft.add(dialog, "Update")
            ft.commitAllowingStateLoss()
            // Runs the add at once, so a later check already finds the Update tag.
            activity.supportFragmentManager.executePendingTransactions()
        } catch (e: java.lang.IllegalStateException) {
        }
    }
}
