/*
 * Shows a localized dialog that asks a guest user to log in properly. Confirming starts the SDK's
 * auth flow, and declining does nothing. An IllegalStateException thrown while building or showing
 * the dialog is silently dropped.
 */
package app.core

import app.presenter.localized
import app.ui.dialog.InformDialog
import tortafen.octomobsdk.TortaFen

internal class GuestLoginPrompt(val tortaFen: TortaFen) : Runnable {
    override fun run() {
        try {

            // build dialog
            val dialog = InformDialog.create(
                "Hey Guest!".localized(), (
                    "Looks like you are using a guest account. " +
                            "If you want to save your progress, you need to log in properly, by using one of the methods available.\n" +
                            "Log in now?"
                ).localized()
            )
            dialog.onNegativeClick = NoOpCallback
            dialog.onPositiveClick = {
                tortaFen.auth.auth()
            }
            // If the activity has no fragment manager, the null-aware calls skip the transaction
            // and no dialog appears.
            val transaction = tortaFen.activity.supportFragmentManager?.beginTransaction()
            transaction?.add(dialog, "Inform")
            transaction?.commitAllowingStateLoss()

        } catch (_: IllegalStateException) {
        }
    }
}
