/*
 * Shows the dialog's progress bar, then starts VKontakte login through its auth. The dialog's
 * authCallback later hides the bar.
 */
package app.auth.ui

import app.presenter.beVisible
import android.view.View
import android.widget.ProgressBar
import tortafen.octomobsdk.R

class VkLoginClick(
    private val fragment: AuthDialogFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.requireView().findViewById<ProgressBar>(R.id.pb).beVisible()
        fragment.auth.authVk()
    }
}
