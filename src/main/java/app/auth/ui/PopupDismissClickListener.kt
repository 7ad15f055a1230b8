package app.auth.ui

import android.view.View

/**
 * The social dialog's Log out row: closes the dialog and logs the player out.
 */
class PopupDismissClickListener(private val dialog: AuthDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The dialog is dismissed and orientation restored before logout runs.
        dialog.restoreOrientationAndDismiss()
        dialog.auth.logout()
    }
}
