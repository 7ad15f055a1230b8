package app.auth.ui

import android.view.View
import android.widget.ProgressBar
import app.presenter.makeVisible
import tortafen.octomobsdk.R

/**
 * Shows the progress bar and starts Facebook sign-in; the dialog's auth callback hides it again.
 */
class FbLoginClick(
    private val fragment: AuthDialogFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.requireView().findViewById<ProgressBar>(R.id.pb).makeVisible()
        fragment.auth.authFb()
    }
}
