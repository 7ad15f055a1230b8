package app.auth.ui

import android.view.View
import app.ui.dialog.OrientationLockDialog

/**
 * Closes the dialog it belongs to.
 */
class PopupDismissClickListener(private val dialog: OrientationLockDialog) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.restoreOrientationAndDismiss()
}
