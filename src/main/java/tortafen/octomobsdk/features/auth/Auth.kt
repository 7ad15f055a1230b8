/*
 * Drives sign-in for the SDK. initialize sets up Firebase and the social login providers from keys
 * stored in PrefUser, then loads locales if needed and checks the login state; with no provider
 * key at all it only requests a core connection. attachActivity stores the host activity and, once
 * initialized, wires every registered login module to shared success and error handlers, and
 * initialize repeats that wiring if an activity arrived earlier. checkLoginState and logout read
 * PrefGame and PrefSession to choose between a guest session request (loadSession) and the login
 * dialog (auth).
 */
package tortafen.octomobsdk.features.auth

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.presenter.ConfigRegistry
import app.presenter.LoginStore
import app.presenter.SocialAuthCallbacks
import app.presenter.closeAllDialogs
import app.presenter.facebook.FacebookConfig
import app.presenter.login.error.AuthError
import app.presenter.login.model.AuthResult
import app.presenter.login.model.LoginKey
import app.presenter.thenApi
import app.api.TortaFenApi
import app.model.LoginInfo
import app.model.stub.SessionRequest
import app.auth.login.AuthRequest
import app.auth.login.GuestLoginAction
import app.auth.login.LogErrorHandler
import app.auth.login.LoginErrorHandler
import app.auth.login.LoginRequestHandler
import app.auth.login.LoginSuccessHandler
import app.error.AppException
import app.auth.ui.AuthDialogFragment
import app.auth.ui.LoginDialog
import app.connectivity.InternetChecker
import app.connectivity.formatBack
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.vk.api.sdk.VK
import io.reactivex.disposables.CompositeDisposable
import java.util.UUID
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.shared.DialogType
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

/**
 * The class implementing the TortaFen authorization and user authorization.
 */
public class Auth internal constructor(
    private val application: Application,
    internal val analytic: Analytic,
    internal val callBack: TortaFen.TortaFenCallBack?
) {
    /**
     * Reading this before attachActivity throws, and auth and setupLanguageSpinner read it
     * directly, so both require an attached activity.
     */
    internal lateinit var activity: FragmentActivity
    /**
     * Stays null until attachActivity runs after initialization, and a new instance replaces it on
     * each such call.
     */
    internal var disposables: CompositeDisposable? = null
    var initialized = false

    /**
     * Set only once attachActivity has wired the modules, so initialize repeats the attach only
     * when an earlier call stopped before wiring.
     */
    private var attached = false
    var authCallback: ((AuthResult?) -> Unit)? = null

    /**
     * The refresh flag is written onto the request itself before LoginRequestHandler is run
     * through TortaFenApi.withApi.
     */
    public fun submitAuthRequest(request: LoginInfo, forceRefresh: Boolean, social: String, authId: String?, authResult: AuthResult) {
        request.forceRefresh = forceRefresh
        TortaFenApi.withApi(block = LoginRequestHandler(this, request, social, authId, authResult))
    }

    fun checkLoginState() {
        // Auto guest wins regardless of state; otherwise the dialog opens only when loginState is
        // NONE, so any other stored state leaves nothing to do.
        if (PrefGame.isAutoGuestAllowed) {
            loadSession()
        } else if (PrefSession.loginState === LoginState.NONE) {
            auth()
        }
    }

    fun initialize() {
        // initialized is set only at the end of the full setup path, so the early return below
        // leaves it false and a later call checks the keys again.
        if (initialized) {
            return
        }

        // All four provider keys absent (a vkKey of 0 or less counts as absent) means no provider
        // setup: only a refreshing core connection request is made, and the locale and login
        // checks below are skipped.
        if (PrefUser.FirebaseApiKey.isNullOrBlank() && 
            PrefUser.facebookKey.isNullOrBlank() && 
            PrefUser.googleOAuthWebId.isNullOrBlank() && 
            PrefUser.vkKey <= 0) {
            TortaFenApi.withApi("https://core.", AuthRequest(this, true))
            return
        }

        // Firebase is set up only when no app exists, because initializing the default app a
        // second time throws.
        if (FirebaseApp.getApps(application).size == 0) {
            val options = FirebaseOptions.Builder()
                .setApplicationId(PrefUser.FirebaseApplicationId?.formatBack() ?: "")
                .setApiKey(PrefUser.FirebaseApiKey?.formatBack() ?: "")
                .setDatabaseUrl(PrefUser.FirebaseDatabaseUrl?.formatBack())
                .setStorageBucket(PrefUser.FirebaseStorageBucket?.formatBack())
                .build()
            FirebaseApp.initializeApp(application, options)
        }
        // SocialLoginSetup fills the store with one config per provider; they are copied into
        // ConfigRegistry.configs, which the loop below and requireConfig read.
        val store = LoginStore(application)
        SocialLoginSetup(store)
        ConfigRegistry.currentApplication = store.application
        ConfigRegistry.configs.putAll(store.resultCache)
        ConfigRegistry.configs.forEach {
            when (it.key) {
                LoginKey.FACEBOOK -> {
                    val config = it.value as FacebookConfig
                    // The stored app id is applied before sdkInitialize is called.
                    FacebookSdk.setApplicationId(config.appId)
                    FacebookSdk.sdkInitialize(ConfigRegistry.currentApplication)
                }
                LoginKey.VK -> {
                    val currentApp = ConfigRegistry.currentApplication
                    // getIdentifier returns 0 for a missing resource; getInteger(0) then throws,
                    // the catch turns that into 0, and VK is initialized only for a nonzero app
                    // id.
                    val id = currentApp?.resources?.getIdentifier(
                        "com_vk_sdk_AppId",
                        "integer",
                        ConfigRegistry.currentApplication?.packageName
                    )
                    val appId = try {
                        ConfigRegistry.currentApplication?.resources?.getInteger(
                            id ?: 0
                        ) ?: 0
                    } catch (ignored: Exception) {
                        0
                    }
                    if (appId != 0) {
                        ConfigRegistry.currentApplication?.applicationContext?.let { context ->
                            VK.initialize(
                                context
                            )
                        }
                    }
                }
                else -> {
                }
            }
        }
        // Must be set before attachActivity, which otherwise returns right after storing the
        // activity.
        initialized = true
        if (::activity.isInitialized && !attached) {
            attachActivity(activity)
        }
        val localesString = PrefLocales.localesMap
        // With no cached locales they are fetched first and checkLoginState runs in the completion
        // callback; otherwise it runs at once.
        if (localesString == null || localesString.isBlank()) {
            TortaFen.getInstance().updateLocales {
                checkLoginState()
            }
        } else checkLoginState()
    }

    /**
     * Logs out the user and then either requests a new session
     * or opens the authorization dialog.
     */
    fun logout() {
        // Tokens are cleared so loadSession's stored-token check does not return early, and a
        // fresh client id is generated for the next session.
        PrefUser.internalClientId = UUID.randomUUID().toString()
        PrefSession.authToken = null
        PrefSession.refreshToken = null
        PrefSession.loginState = LoginState.NONE

        // The HTML game URL is cleared and its dialog closed before a new login starts.
        PrefGame.htmlGameUrl = null
        TortaFen.getInstance().finishHTMLDialog()
        if (PrefGame.isAutoGuestAllowed) {
            loadSession()
        } else {
            auth()
        }
    }

    /**
     * Public authorisation method. Starts the authorization
     * procedure. Displays authorization dialog.
     *
     *
     * Requires an attached activity.
     */
    @JvmOverloads
    fun auth(type: DialogType? = DialogType.BASIC) {
        // Offline, no dialog opens; a warning is logged and the callback receives a failure.
        InternetChecker { connected ->
            if (connected) {
                // Both dialog kinds are added under the tag "Auth", so this lookup detects either
                // one and a second dialog is never stacked.
                val fragment = activity.supportFragmentManager?.findFragmentByTag("Auth")
                if (fragment is AuthDialogFragment || fragment is LoginDialog) {
                    Log.e("TortaFen.Auth", "Authorization dialog is already showing.")
                } else {
                    // Other open dialogs are closed before the login dialog is added.
                    activity.closeAllDialogs()
                    try {
                        // FANCY selects AuthDialogFragment; null or any other type shows
                        // LoginDialog.
                        val dialog = if (type != DialogType.FANCY) {
                            LoginDialog().also { it.auth = this@Auth }
                        } else {
                            AuthDialogFragment().also { it.auth = this@Auth }
                        }
                        val transaction = activity.supportFragmentManager.beginTransaction()
                        transaction.add(dialog, "Auth")
                        // commitAllowingStateLoss avoids the exception a plain commit throws after
                        // the activity has saved its state; any IllegalStateException still raised
                        // is swallowed, ending the call with no dialog and no callback.
                        transaction.commitAllowingStateLoss()
                    } catch (ignored: IllegalStateException) {
                    }
                }
            } else {
                Log.w("TortaFen.Auth", "Internet connection required")
                if (callBack != null) {
                    callBack.onUserAuthFailure(AppException("Internet connection required."))
                }
            }
        }
    }

    /**
     * Starts facebook authorisation
     */
    fun authFb() {
        // Starts the Facebook module's login; a missing config is logged and reported to the
        // callback.
        try {
            ConfigRegistry.requireConfig(LoginKey.FACEBOOK)
            ConfigRegistry.modules[LoginKey.FACEBOOK]?.startLogin()
        } catch (error: AuthError) {
            Log.e("TortaFen.Auth", "Facebook auth is not configured!")
            if (callBack != null) {
                callBack.onUserAuthFailure(AppException("Facebook auth is not configured!"))
            }
        }
    }

    /**
     * Starts google authorisation
     */
    fun authGoogle() {
        try {
            // requireConfig reports a missing config by throwing AuthError, caught below; a null
            // module entry makes the safe call start nothing and report nothing.
            ConfigRegistry.requireConfig(LoginKey.GOOGLE)
            ConfigRegistry.modules[LoginKey.GOOGLE]?.startLogin()
        } catch (error: AuthError) {
            Log.e("TortaFen.Auth", "Google auth is not configured!")
            if (callBack != null) {
                callBack.onUserAuthFailure(AppException("Google auth is not configured!"))
            }
        }
    }

    /**
     * Starts google play authorisation
     */
    fun authGooglePlay() {
        try {
            ConfigRegistry.requireConfig(LoginKey.GOOGLE_PLAY)
            ConfigRegistry.modules[LoginKey.GOOGLE_PLAY]?.startLogin()
        } catch (error: AuthError) {
            Log.e("TortaFen.Auth", "Google play auth is not configured!")
            if (callBack != null) {
                callBack.onUserAuthFailure(AppException("Google play auth is not configured!"))
            }
        }
    }

    /**
     * Starts vkontakte authorisation
     */
    fun authVk() {
        try {
            ConfigRegistry.requireConfig(LoginKey.VK)
            ConfigRegistry.modules[LoginKey.VK]?.startLogin()
        } catch (error: AuthError) {
            Log.e("TortaFen.Auth", "Vkontakte auth is not configured!")
            if (callBack != null) {
                callBack.onUserAuthFailure(AppException("Vkontakte auth is not configured!"))
            }
        }
    }

    /**
     * Same request initialize makes when no provider key is stored, but without refreshing by
     * default.
     */
    fun requestCoreConnection(refresh: Boolean = false) {
        TortaFenApi.withApi("https://core.", AuthRequest(this, refresh))
    }

    fun attachActivity(activity: FragmentActivity) {
        this.activity = activity
        // Before initialization only the activity is kept; initialize calls back here once setup
        // is done.
        if (!initialized) return
        ConfigRegistry.setActivity(activity)
        disposables = CompositeDisposable()
        val callbacks = SocialAuthCallbacks(LoginSuccessHandler(this), LoginErrorHandler(this))
        if (ConfigRegistry.modules.isEmpty()) {
            ConfigRegistry.setActivity(activity)
        }
        // Every non-null module gets the same callbacks, so all provider results flow into
        // LoginSuccessHandler or LoginErrorHandler for this Auth.
        val map = ConfigRegistry.modules.mapValues {
            it.value?.resultListener = callbacks
            it.value
        }
        ConfigRegistry.modules.clear()
        ConfigRegistry.modules.putAll(map)
        attached = true
    }

    /**
     * Requests a new session when no auth token is stored.
     */
    fun loadSession() {
        val token = PrefSession.authToken
        // Any non-blank stored token counts as a live session, so a guest session is requested
        // only when the token is null or blank.
        if (!token.isNullOrBlank()) {
            return
        }

        // The session response goes to GuestLoginAction on success and to LogErrorHandler on
        // failure.
        TortaFenApi.withApi { tortaFenApi ->
            tortaFenApi.requestSession(PrefSession.gameId, TortaFen.getInstance().secretKey, SessionRequest())
                .thenApi(GuestLoginAction(this), LogErrorHandler)
        }
    }

    /**
     * Error 1229: the languages are fetched again and the open login dialog offers them.
     */
    internal fun setupLanguageSpinner() {
        // The safe cast means the callback does nothing when the "Auth" tag holds an
        // AuthDialogFragment or no fragment.
        TortaFen.getInstance().getLanguage {
            (activity.supportFragmentManager.findFragmentByTag("Auth") as? LoginDialog)?.setupLanguageSpinner()
        }
    }

    companion object
}
