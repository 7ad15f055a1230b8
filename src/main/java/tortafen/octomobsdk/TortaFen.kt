package tortafen.octomobsdk

import android.app.Application
import android.content.Intent
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import com.chibatching.kotpref.Kotpref
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.FirebaseApp
import app.presenter.ConfigRegistry
import app.presenter.showActionsDialog
import app.core.ApiSessionInitializer
import app.core.DisableAnalyticsAction
import app.core.GuestLoginPrompt
import app.core.PrintStackTraceHandler
import app.core.SaveLocalesAction
import app.api.TortaFenApi
import app.presenter.then
import app.presenter.thenApi
import app.core.lifecycle.ActivityLifecycleTracker
import app.auth.login.GameDataRequest
import app.web.view.HtmlGameDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import tortafen.octomobsdk.features.ads.ADs
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import java.util.Locale
import java.util.UUID

class TortaFen(
    val application: Application,
    val secretKey: String,
    val baseUrl: String
) {
    /**
     * Interface that receive SDK callbacks for different events
     */
    interface TortaFenCallBack {
        /**
         * Method locales were updated so you can restart you activity or do what you need
         */
        fun onLanguageChanged(language: String)

        /**
         * Method that notifies about new purchase [Transaction]
         */
        fun onPurchased(sku: String, transaction: Transaction?)

        /**
         * Method that notifies user changed server
         */
        fun onServerChanged(server: String)

        /**
         * Method that notifies error during server change
         */
        fun onServerChangeError(error: Throwable)

        /**
         * Method that notifies that user got authorized
         * [gameUserId] - current user
         * [signature] - game session signature
         */
        fun onUserAuthSuccess(gameUserId: Long, signature: String)

        /**
         * Method that notifies error during user authorization
         */
        fun onUserAuthFailure(error: Throwable)

        /**
         * Method notifies that SDK is ready to make purchases
         */
        fun onPayReady()

        /**
         * Method notifies about purchase error
         */
        fun onPayError(errorCode: Int, error: Throwable?)
    }

    class LanguageUpdateCallback(val callback: (() -> Unit)?)

    interface TortaFenHTMLCallBack {
        fun onProgressChanged(newProgress: Int)
        fun onPageFinished(url: String?)
    }
    lateinit var analytic: Analytic
    lateinit var pay: Pay
    lateinit var auth: Auth
    internal lateinit var ads: ADs
    lateinit var server: Server
    internal lateinit var activity: FragmentActivity

    // it is a kind of recursive mutex - calls of updateLocales() are queuing until process of updating will be finished
    internal var localesUpdateProcess = false
    /**
     * Entries may be null because updateLocales passes its optional onDone through unchanged.
     */
    internal var localesOnDones = mutableListOf<(() -> Unit)?>()

    internal var mainHandler = Handler()
    /**
     * Runs every HEART_BEAT_INTERVAL (60 000 ms) and only contacts the server once a game id above
     * zero is stored.
     */
    private val heartBeatTask = object : Runnable {
        override fun run() {
            if (PrefSession.gameId > 0) {
                TortaFenApi.withApi("https://core.", ApiSessionInitializer)
            }
            mainHandler.postDelayed(
                this,
                HEART_BEAT_INTERVAL
            )
        }
    }
    /**
     * Refreshes the core connection every KEYS_UPDATE_INTERVAL (900 000 ms, 15 minutes).
     */
    private val keysUpdateTask = object : Runnable {
        override fun run() {
            auth.requestCoreConnection()
            mainHandler.postDelayed(
                this,
                KEYS_UPDATE_INTERVAL
            )
        }
    }

    var tortaFenCallBack: TortaFenCallBack? = null
    var tortaFenHTMLCallBack: TortaFenHTMLCallBack? = null
    val serverID get() = PrefSession.gameServerExternalId
    val userID get() = PrefSession.gameUserGUID
    val userLanguage get() = PrefGame.currentLang


    /**
     * Method that returns current login status [LoginState]
     */
    val loginState get() = PrefSession.loginState

    private var htmlFragment: HtmlGameDialog?=null
    init {
        Kotpref.init(application)


        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker)

        if(PrefGame.gameBundle.isBlank()) {
            PrefGame.gameBundle = application.packageName
        }
    }

    /**
     * Every registered module sees the result before billing does; pay must already be set by
     * register.
     */
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ConfigRegistry.modules.values.forEach { m ->
            m?.onActivityResult(requestCode, resultCode, data)
        }
        pay.activityResult(requestCode, resultCode, data)
    }

    private fun initSdk() {
        analytic.initAnalytics()

        auth.initialize()
        auth.attachActivity(activity)
        pay.registerBilling(activity)
        server.activity = activity
    }

    /**
     * With no stored HTML game URL nothing happens; an open dialog reuses its view, otherwise any
     * leftover dialog is cleared before a new one is added.
     */
    internal fun checkIfHTMLGame(){
        if(PrefGame.htmlGameUrl.isNullOrBlank())
        return
        if(htmlFragment!=null){
htmlFragment?.loadUrl(PrefGame.htmlGameUrl!!)
        }else{
            finishHTMLDialog()
            try {
                htmlFragment = HtmlGameDialog()
                htmlFragment!!.callback=tortaFenHTMLCallBack
                activity.supportFragmentManager.beginTransaction().add(htmlFragment!!,
                    "HTML"
                ).commitAllowingStateLoss()
                // Executing pending transactions right away lets the dialog be found by its "HTML"
                // tag straight after this call; a state exception from a stopped activity is
                // ignored.
                activity.supportFragmentManager.executePendingTransactions()
            }catch (e : IllegalStateException) {
            }
        }
    }

    /**
     * Feature objects are rebuilt on every call and capture tortaFenCallBack as it is now, so the
     * callback must be set before this runs; setting it later does not reach Pay, Auth or Server.
     */
    fun register(activity: FragmentActivity) {
        this.activity = activity

        analytic = Analytic(application)
        pay = Pay(tortaFenCallBack)
        auth = Auth(application, analytic, tortaFenCallBack)
        server = Server(tortaFenCallBack)
        ads = ADs(application)

        // The activity and features must be assigned first, since initSdk uses all of them,
        // possibly after this method returns.
        ensureUserIdAndInit()
        // Both tasks repost themselves; unRegister removes them, and calling register twice
        // without it schedules each task twice.
        mainHandler.post(heartBeatTask)
        mainHandler.post(keysUpdateTask)

        // On first launch locales are skipped here, so isFirstLaunch is expected to be cleared
        // elsewhere before later launches refresh them.
        if(!PrefAnalytics.isFirstLaunch) {
            updateLocales()
        }
        TortaFenApi.withApi("https://core.", GameDataRequest(null, GameDataHandler))
        if (PrefSession.loginState == LoginState.GUEST) {
            // The guest prompt is posted 5000 ms later on a new Handler, which unRegister does not
            // cancel.
            Handler().postDelayed(GuestLoginPrompt(this), 5000)
        }
    }

    fun register(activity: FragmentActivity, tortaFenCallBack: TortaFenCallBack) {
        this.tortaFenCallBack = tortaFenCallBack

        register(activity)
    }

    /**
     * Method that sets the type of [PublishType] of you game
     */
    fun setPublishType(type: PublishType) {
        PrefGame.publishType = type
    }

    /**
     * Clears subscriptions and billing and stops both repeating tasks; register must run again
     * before the features are used.
     */
    fun unRegister() {
        auth.disposables?.clear()
        FirebaseApp.getInstance().delete()
        auth.initialized = false
        pay.unRegister()
        mainHandler.removeCallbacks(heartBeatTask)
        mainHandler.removeCallbacks(keysUpdateTask)
    }

    /**
     * Method that updates locales for the game, checks for update on the server
     * @param onDone the method which will be executed after locales will be applied
     */
    internal fun updateLocales(onDone: (() -> Unit)? = null) {
        // While an update is in flight, later calls only queue their onDone; withApi runs its
        // block at once, so the flag is already set for the next call.
        if(localesUpdateProcess) {
            localesOnDones.add(onDone)
            return
        }

        // On first launch the language is fetched first and this method re-enters from its onDone.
        if(PrefAnalytics.isFirstLaunch) {
            getLanguage { updateLocales(onDone) }
            return
        }

         TortaFenApi.withApi("https://misc.") { api ->
             localesUpdateProcess = true
                api.fetchLocales(
                    PrefLocales.lastModifiedSince
                ).then(SaveLocalesAction(this, onDone))
            }
    }

    /**
     * Sets value for clientID and advertising ClientID or generates, if not exist
     */
    private fun ensureUserIdAndInit() {
        if(PrefUser.internalClientId.isNullOrBlank()) {
            PrefUser.internalClientId = UUID.randomUUID().toString()

            // The advertising id lookup runs off the main thread; initSdk waits for it so
            // analytics and auth see both ids already stored.
            val gaidTask = GlobalScope.async {
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
                    PrefUser.adverstingClientId = adInfo.id
                } catch (e: Exception) {
                    PrefUser.adverstingClientId = UUID.randomUUID().toString()
                }
            }

            // Both ids are re-checked because the lookup can succeed yet return a null or blank
            // id; the all-zero value is stored in that case.
            gaidTask.then {
                if (PrefUser.adverstingClientId.isNullOrBlank())
                    PrefUser.adverstingClientId = "00000000-0000-0000-0000-000000000000"
                if (PrefUser.internalClientId.isNullOrBlank())
                    PrefUser.internalClientId = UUID.randomUUID().toString()

                initSdk()
            }
        } else
            initSdk()

    }

    /**
     * The page is blanked before dismissal, and the reference is dropped so the next
     * checkIfHTMLGame creates a fresh dialog.
     */
    internal fun finishHTMLDialog() {
        htmlFragment?.loadUrl("about:blank")
        htmlFragment?.restoreOrientationAndDismiss()
        val dialog = activity.supportFragmentManager.findFragmentByTag("HTML")
        if(dialog!=null) {
            val trans = activity.supportFragmentManager.beginTransaction()
            trans.remove(dialog).commitAllowingStateLoss()
        }
        htmlFragment = null
    }

    /**
     * Method that gets language for the game from the server
     * @param onDone the method which will be executed after locales will be applied
     */
    internal fun getLanguage(onDone: (() -> Unit)? = null) {
        TortaFenApi.withApi("https://core.") { api ->
            api.fetchLanguage(
                PrefGame.platform,
                PrefGame.gameBundle,
                Locale.getDefault().toString()
            ).thenApi(
                DisableAnalyticsAction(LanguageUpdateCallback(onDone)),
                PrintStackTraceHandler
            )
        }
    }

    /**
     * recreate must run on the UI thread because callers may be on a background thread.
     */
    internal fun restartActivity() {
        activity.runOnUiThread {
            activity.recreate()
        }
    }

    fun showActionsMenu() {
        activity.showActionsDialog()
    }

    /**
     * Holds one shared instance built from the application, secret key and base URL.
     */
    companion object : SingletonHolder<TortaFen, Application, String, String>({ application, secretKey, baseUrl -> TortaFen(application, secretKey, baseUrl) }) {
        const val TAG = "TortaFen"

        const val HEART_BEAT_INTERVAL = 60_000L // ms
        const val KEYS_UPDATE_INTERVAL = 900_000L // ms
    }
}
