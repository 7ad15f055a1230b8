/*
 * Shows a social-login dialog. Stored UI flags decide which login buttons appear, and the session
 * login state decides whether the full or the short panel is shown. Each button shows the progress
 * bar and hands off to auth. Auth reports back through authCallback, which hides the bar and
 * closes the dialog when the result is not null. The callback is set in onViewCreated and cleared
 * in onDestroyView, so it only runs while a view exists.
 */
package app.auth.ui

import app.presenter.beGone
import app.presenter.beGoneIf
import app.presenter.beVisibleIf
import app.presenter.localized
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.dialog.OrientationLockDialog
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI

class AuthDialogFragment : OrientationLockDialog() {

    lateinit var auth: Auth

    override fun onDestroyView() {
        super.onDestroyView()
        // A dialog that is gone is no longer called back.
        auth.authCallback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background lets only the inflated layout's own shape show around
        // the content.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // A caller may assign auth before the dialog is shown. Otherwise the SDK instance's auth
        // is used, and it must be set before the callback below is attached.
        if (::auth.isInitialized.not()) auth = TortaFen.getInstance().auth
        // A null result only hides the progress bar and leaves the dialog open, so the user can
        // pick another login.
        auth.authCallback = {
            requireView().findViewById<ProgressBar>(R.id.pb).beGone()
            if (it != null) restoreOrientationAndDismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.rlFb).beVisibleIf(PrefUI.showFBLoginButton)
        requireView().findViewById<RelativeLayout>(R.id.rlGoogle).beVisibleIf(PrefUI.showGoogleLoginButton)
        requireView().findViewById<RelativeLayout>(R.id.rlVk).beVisibleIf(PrefUI.showVKLoginButton)
        requireView().findViewById<TextView>(R.id.tvGoogle).text = "Login with".localized() + " GOOGLE"
        requireView().findViewById<TextView>(R.id.tvFb).text = "Login with".localized() + " FACEBOOK"
        requireView().findViewById<TextView>(R.id.tvVk).text = "Login with".localized() + " VKontakte"
        requireView().findViewById<TextView>(R.id.tvLogOut).text = "Log out".localized()
        // The full panel is shown for GUEST or NONE. llShort below uses the same test, so the two
        // panels switch together on the login state.
        requireView().findViewById<LinearLayout>(R.id.llFull).beVisibleIf(
            PrefSession.loginState == LoginState.GUEST || PrefSession.loginState == LoginState.NONE
        )
        requireView().findViewById<LinearLayout>(R.id.llShort).beGoneIf(
            PrefSession.loginState == LoginState.GUEST || PrefSession.loginState == LoginState.NONE
        )
        // Logout gets a listener that only receives this dialog. What it does beyond that is not
        // shown here.
        requireView().findViewById<RelativeLayout>(R.id.rlFb).setOnClickListener(FbLoginClick(this))
        requireView().findViewById<RelativeLayout>(R.id.rlGoogle).setOnClickListener(AuthDialogGoogleClick(this))
        requireView().findViewById<RelativeLayout>(R.id.rlVk).setOnClickListener(VkLoginClick(this))
        requireView().findViewById<RelativeLayout>(R.id.rlLogOut).setOnClickListener(PopupDismissClickListener(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, so it is called in onCreate rather
        // than in a later view callback.
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.dialog_auth_fancy_social, container, false)
}
