package app.auth.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.presenter.localize
import app.presenter.makeGone
import app.presenter.makeGoneIf
import app.presenter.setVisibleIf
import app.ui.dialog.OrientationLockDialog
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI

/**
 * Social login dialog; it shows the full button list only to guest or not-yet-logged-in users.
 */
class AuthDialogFragment : OrientationLockDialog() {

    lateinit var auth: Auth
        private set

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Keeps an auth object that is already set instead of fetching a new one when the view is
        // recreated.
        if (::auth.isInitialized.not()) auth = TortaFen.instance.getAuth()
        // Any auth result hides the progress bar, but the dialog closes only on a non-null result,
        // so a failed login leaves it open for another try.
        auth.authCallback = {
            requireView().findViewById<ProgressBar>(R.id.pb).makeGone()
            if (it != null) restoreOrientationAndDismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.rlFb).setVisibleIf(PrefUI.showFBLoginButton)
        requireView().findViewById<RelativeLayout>(R.id.rlGoogle).setVisibleIf(PrefUI.showGoogleLoginButton)
        requireView().findViewById<RelativeLayout>(R.id.rlVk).setVisibleIf(PrefUI.showVKLoginButton)
        requireView().findViewById<TextView>(R.id.tvGoogle).localize("Login with", "GOOGLE")
        requireView().findViewById<TextView>(R.id.tvFb).localize("Login with", "FACEBOOK")
        requireView().findViewById<TextView>(R.id.tvVk).localize("Login with", "VKontakte")
        requireView().findViewById<TextView>(R.id.tvLogOut).localize("Log out")
        // The full and short layouts use the same condition inverted, so exactly one of them is
        // shown.
        requireView().findViewById<LinearLayout>(R.id.llFull).setVisibleIf(
            PrefSession.loginState == LoginState.GUEST || PrefSession.loginState == LoginState.NONE
        )
        requireView().findViewById<LinearLayout>(R.id.llShort).makeGoneIf(
            PrefSession.loginState == LoginState.GUEST || PrefSession.loginState == LoginState.NONE
        )
        // Click handlers hold this fragment and reach its auth object and views through it.
        requireView().findViewById<RelativeLayout>(R.id.rlFb).setOnClickListener(FbLoginClick(this))
        requireView().findViewById<RelativeLayout>(R.id.rlGoogle).setOnClickListener(AuthDialogGoogleClick(this))
        requireView().findViewById<RelativeLayout>(R.id.rlVk).setOnClickListener(VkLoginClick(this))
        requireView().findViewById<RelativeLayout>(R.id.rlLogOut).setOnClickListener(PopupDismissClickListener(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the dialog is built so that the custom dialog theme applies.
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.dialog_auth_fancy_social, container, false)
}
