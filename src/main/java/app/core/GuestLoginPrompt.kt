package app.core

import app.presenter.localized
import app.ui.dialog.InformDialog
import tortafen.octomobsdk.TortaFen

internal class GuestLoginPrompt(val tortaFen: TortaFen) : Runnable {
    override fun run() {
        try {

            // build dialog
            val f = InformDialog.create(
                "Hey Guest!".localized(), (
                    "Looks like you are using a guest account. " +
                            "If you want to save your progress, you need to log in properly, by using one of the methods available.\n" +
                            "Log in now?"
                ).localized()
            )
            f.onNegativeClick = NoOpCallback
            // Only the positive choice starts the default login; the negative choice does nothing.
            f.onPositiveClick = {
                tortaFen.auth.auth()
            }
            val transction = tortaFen.activity.supportFragmentManager?.beginTransaction()
            transction?.add(f, "Inform")
            // Allowing state loss lets the dialog commit after state is saved, where a plain
            // commit would throw.
            transction?.commitAllowingStateLoss()

        } catch (_: IllegalStateException) {
        }
    }
}
