/*
 * Shows a full-screen login dialog where the user can sign in through social providers, by e-mail
 * and password, or as a guest, and can also log out. updateViews reads PrefSession, PrefUI and
 * PrefGame to decide which buttons and panels appear and to localize their texts. It runs again
 * whenever the language spinner changes. Each sign-in path shows the progress bar pb and hands
 * control to auth. Auth's authCallback hides pb and closes the dialog once a non-null result
 * arrives. E-mail sign-in calls the API directly, saves the session on success and then requests
 * game data.
 */
package app.auth.ui

import app.presenter.beVisible
import app.presenter.browse
import app.presenter.beGone
import app.presenter.beGoneIf
import app.presenter.beVisibleIf
import app.presenter.localized
import app.presenter.thenApi
import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import app.auth.login.GameDataRequest
import app.api.request.LoginRequest
import app.api.TortaFenApi
import app.presenter.showUserMergeConflictDialog
import app.ui.dialog.OrientationLockDialog
import kotlinx.android.synthetic.main.dialog_reg_login.*
import tortafen.common.network.ApiError
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser
import ui.language.LanguageAdapter
import java.util.Locale

class LoginDialog : OrientationLockDialog() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException;
     * onViewCreated assigns it before any listener can use it.
     */
    lateinit var auth: Auth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_App_Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_reg_login, container, false)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Clearing these two window flags lets the dialog take focus so the soft keyboard can open
        // for the e-mail and password fields.
        dialog.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Keeps an Auth set from outside before the view is created; the shared TortaFen instance
        // is used only when none was set.
        if (!this::auth.isInitialized) auth = TortaFen.getInstance().auth

        // This replaces any callback already set on auth. A null result only hides the progress
        // bar and leaves the dialog open for another attempt.
        auth.authCallback = { result ->
            pb?.visibility = View.GONE
            if (result != null) restoreOrientationAndDismiss()
        }

        // updateViews reads the inflated views, so it can only run from here onward.
        updateViews()

        btClose.setOnClickListener { restoreOrientationAndDismiss() }
        btFb.setOnClickListener {
            pb.beVisible()
            auth.authFb()
        }
        btVK.setOnClickListener {
            pb.beVisible()
            auth.authVk()
        }
        btGoogle.setOnClickListener {
            // The progress bar is shown only for the first Google attempt; the flag is set after
            // the call whatever its outcome.
            if (!PrefSession.googleFirstInit) pb.beVisible()
            auth.authGoogle()
            PrefSession.googleFirstInit = true
        }
        btGooglePlay.setOnClickListener {
            if (!PrefSession.googlePlayFirstInit) pb.beVisible()
            auth.authGooglePlay()
            PrefSession.googlePlayFirstInit = true
        }
        btRegister.setOnClickListener {
            loginWithEmail(false)
        }
        btLogin.setOnClickListener {
            loginWithEmail(true)
        }
        btLogOut.setOnClickListener {
            pb.beVisible()
            // Session and user data are cleared before checkLoginState() runs, so it starts from a
            // logged-out state.
            PrefSession.clear()
            PrefUser.clear()
            auth.checkLoginState()
            // The dialog closes right after checkLoginState is called, without waiting for its
            // outcome.
            restoreOrientationAndDismiss()
        }
        btGuest.setOnClickListener {
            pb.beVisible()
            auth.loadSession()
            PrefSession.loginState = LoginState.GUEST
            restoreOrientationAndDismiss()
        }
        tvForgotPassword.setOnClickListener {
            // updateViews hides this link when passwordRestoreURL is null or blank, so a click can
            // only happen while a URL is set.
            browse(PrefGame.passwordRestoreURL!!, true)
        }

        setupLanguageSpinner()
    }

    internal fun setupLanguageSpinner() {
        // With fewer than two languages there is nothing to choose, so the spinner is hidden and
        // no listener is attached.
        if (PrefGame.supportedLangs.size < 2) {
            spLangs.beGone()
            return
        }

        spLangs?.adapter = LanguageAdapter(context!!)
        // The listener is removed before setSelection so that selecting the current language in
        // code does not fire onItemSelected. indexOfFirst gives -1 when no country code matches
        // currentLang, ignoring case.
        spLangs?.onItemSelectedListener = null
        spLangs?.setSelection((spLangs?.adapter as LanguageAdapter).getLanguages().indexOfFirst { lang ->
            lang.countryCode.equals(PrefGame.currentLang, true)
        }, false)

        spLangs?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) { /* Do nothing*/ }
            override fun onItemSelected(
                parent: AdapterView<*>?,
                v: View?,
                pos: Int,
                id: Long
            ) {
                // The code is stored in lower case, so "EN" becomes "en". The view texts are then
                // re-localized before the SDK callback hears of the change.
                PrefGame.currentLang =
                    (spLangs?.adapter as LanguageAdapter).getLanguages()[pos].countryCode
                        .lowercase(Locale.getDefault())
                updateViews()
                TortaFen.getInstance().tortaFenCallBack?.onLanguageChanged(PrefGame.currentLang)
            }
        }
    }

    private fun updateViews() {
        // NONE counts as a guest here. Both states show the spinner and llFull and hide llShort,
        // and every other state does the reverse.
        val isGuest = PrefSession.loginState == LoginState.GUEST || PrefSession.loginState == LoginState.NONE
        spLangs?.beVisibleIf(isGuest)

        btFb.beVisibleIf(PrefUI.showFBLoginButton)
        btGoogle.beVisibleIf(PrefUI.showGoogleLoginButton)
        btGooglePlay.beVisibleIf(PrefUI.showGooglePlayLoginButton)
        btVK.beVisibleIf(PrefUI.showVKLoginButton)

        // Hidden buttons are also removed from glSocials so they take no grid cell. With only
        // Facebook and Google enabled the count is 2, which falls in 1..3: the grid becomes one
        // row of three columns and the spacer shows. With 0 or 4 buttons the grid keeps its layout
        // and the spacer is hidden.
        var visibleSocialButtons = 0
        if (PrefUI.showFBLoginButton) visibleSocialButtons++ else glSocials?.removeView(
            btFb
        )
        if (PrefUI.showGoogleLoginButton) visibleSocialButtons++ else glSocials?.removeView(
            btGoogle
        )
        if (PrefUI.showGooglePlayLoginButton) visibleSocialButtons++ else glSocials?.removeView(
            btGooglePlay
        )
        if (PrefUI.showVKLoginButton) visibleSocialButtons++ else glSocials?.removeView(
            btVK
        )
        if (visibleSocialButtons in 1..3) {
            glSocials?.rowCount = 1
            glSocials?.columnCount = 3
            llSpacer?.visibility = View.VISIBLE
        } else {
            llSpacer?.visibility = View.GONE
        }

        // Texts are set on every call so that a language change takes effect at once; each English
        // string serves as the key for localized.
        tvTitle.text = "Account login".localized()
        etEmail.hint = "Enter e-mail".localized()
        etPass.hint = "Enter password".localized()
        btLogOut.text = "Log out".localized()
        btLogin.text = "Log in".localized()
        btRegister.text = "Sign up".localized()
        btGuest.text = "Sign in as a guest".localized()
        // OR-ing in the flag adds the underline without dropping the existing paint flags, and
        // repeating the call changes nothing.
        btGuest.paintFlags = btGuest.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvForgotPassword.text = "Forgot your password?".localized()
        tvForgotPassword.paintFlags = Paint.UNDERLINE_TEXT_FLAG or tvForgotPassword.paintFlags

        llFull.beVisibleIf(isGuest)
        llShort.beGoneIf(isGuest)
        tvForgotPassword.beGoneIf(PrefGame.passwordRestoreURL.isNullOrBlank())
        // The guest button stays visible for NONE and for other logged-in states, and is hidden
        // only when the session is already a guest.
        btGuest.beGoneIf(PrefSession.loginState == LoginState.GUEST)
    }

    /**
     * isLogin true signs in and false registers; both go through the same login call, with the
     * flag carried in LoginRequest.
     */
    private fun loginWithEmail(isLogin: Boolean) {
        pb.beVisible()
        TortaFenApi.withApi { api ->
            val email = etEmail.text.toString()
            val pass = etPass.text.toString()
            val request = LoginRequest(pass, email, isLogin)

            api.login(PrefGame.platform, request, PrefGame.gameBundle).thenApi({
                pb.beGone()

                it.saveSession()
                PrefSession.loginState = LoginState.EMAIL
                PrefUser.platform = "Email"
                PrefUser.email = etEmail.text.toString()

                // Once the session is saved, game data is requested with auth.callBack as its
                // receiver, and the dialog closes without waiting for it.
                TortaFenApi.withApi("https://core.", GameDataRequest(auth.callBack, null))
                restoreOrientationAndDismiss()
            }, { error ->
                pb.beGone()
                // On a merge conflict the user is asked to confirm, and "yes" retries as a login
                // even when the first attempt was a registration. With no activity, or on "no",
                // the dialog simply stays open. Other errors go to auth.callBack and are not
                // reported when it is null.
                if (error.code == ApiError.USER_MERGE_CONFLICT_CODE) {
                    activity?.let {
                        it.showUserMergeConflictDialog { yes ->
                            if (yes) {
                                loginWithEmail(true)
                            }
                        }
                    }
                } else auth.callBack?.onUserAuthFailure(error)
            })
        }
    }
}
