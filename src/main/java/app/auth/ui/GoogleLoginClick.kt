package app.auth.ui

import android.view.View
import android.widget.ProgressBar
import app.presenter.makeVisible
import tortafen.octomobsdk.R

/**
 * Shows the progress bar and starts Google sign-in through the fragment's auth object.
 */
class GoogleLoginClick(
    private val fragment: LoginDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.requireView().findViewById<ProgressBar>(R.id.pb).makeVisible()
        fragment.auth.authGoogle()
    }
}
