/*
 * Shows the LoginDialog's progress bar, then starts Google Play sign-in through its auth. The bar
 * stays visible until something else hides it.
 */
package app.auth.ui

import app.presenter.beVisible
import android.view.View
import android.widget.ProgressBar
import tortafen.octomobsdk.R

class GooglePlayLoginClick(
    private val fragment: LoginDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.requireView().findViewById<ProgressBar>(R.id.pb).beVisible()
        fragment.auth.authGooglePlay()
    }
}
