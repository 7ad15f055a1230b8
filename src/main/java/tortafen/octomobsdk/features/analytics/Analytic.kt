/*
 * Starts Amplitude and AppsFlyer from keys kept encoded in PrefUser. It marks analytics ready only
 * once the settings are stored, and then hands off to releaseStoredAnalyticData. pubEvent forwards
 * each event to sendAnalyticEvent whether or not the analytics are ready. logRegister gathers a
 * social login's result, device facts and stored user and game data into one register request,
 * which it posts to the misc host.
 */
package tortafen.octomobsdk.features.analytics

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import app.analytics.model.AnalyticsRegisterRequest
import app.analytics.model.RegisterData
import app.analytics.model.Device
import app.analytics.model.Social
import app.analytics.model.User
import app.api.TortaFenApi
import app.connectivity.formatBack
import app.presenter.login.model.AuthResult
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import tortafen.octomobsdk.events.releaseStoredAnalyticData
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser

/**
 * Starts the analytics services whose keys are stored; events sent before the settings are stored
 * are queued and replayed once it is ready.
 */
class Analytic(private val application: Application) {
    /**
     * Only ever set to true, by initAnalytics; nothing in the class clears it.
     */
    private var ready = false

    fun isAnalyticReady() = ready

    /**
     * Ready once the settings are stored: by this launch's settings reply ([settingsStored]), or by
     * an earlier launch, which the cleared first-launch flag tells.
     */
    fun initAnalytics(settingsStored: Boolean = !PrefAnalytics.isFirstLaunch) {
        // Keys are stored encoded with format; formatBack turns them back into the raw key. A null
        // key skips that service.
        PrefUser.amplitudeKey?.let {
            Amplitude.getInstance().initialize(application, it.formatBack()).enableForegroundTracking(application)
        }
        PrefUser.appsflyerToken?.let {
            AppsFlyerLib.getInstance().init(it.formatBack(), null, application).startTracking(application)
        }
        // The services start even when the settings are not stored yet, but then the queued events
        // stay queued.
        if (!settingsStored) return
        // Set before the release so that events replayed during the release count as sent while
        // ready. The tests call this twice and expect no second replay.
        ready = true
        releaseStoredAnalyticData()
    }

    /**
     * Does not check ready itself; whether an event is queued or sent is left to
     * sendAnalyticEvent.
     */
    fun pubEvent(eventName: String, data: Any?) = sendAnalyticEvent(eventName, data)

    /**
     * Sends a social login's user, with this device and the game's user data, to the server.
     */
    fun logRegister(result: AuthResult) {
        // Pixel sizes, used for screenRes, for example "1080x2340".
        val metrics = application.resources.displayMetrics
        val configuration = application.resources.configuration
        val social = Social(
            accessToken = result.id, birthday = result.birthday, gender = result.gender, name = result.userName,
            nickname = result.userNicknameSocial, id = result.userIdSocial, firstName = result.firstName,
            platform = result.platform.name, email = result.email, age = PrefUser.age
        )
        // isTablet is decided by the smallest width in dp: 411 gives false and 600 or more gives
        // true.
        val device = Device(
            isTablet = configuration.smallestScreenWidthDp >= 600, screenRes = "${metrics.widthPixels}x${metrics.heightPixels}",
            boardHardware = Build.HARDWARE, screenOrient = configuration.orientation, incremental = Build.VERSION.INCREMENTAL,
            androidSdk = Build.VERSION.SDK_INT, manufacture = Build.MANUFACTURER, host = Build.HOST,
            fingerprint = Build.FINGERPRINT, model = Build.MODEL, id = Build.ID, brand = Build.BRAND
        )
        // Falls back to the game's current country when no user country is stored. userAgent is
        // null if the system property is unset.
        val user = User(
            country = PrefUser.country ?: PrefGame.currentCounty, userId = PrefUser.internalClientId, city = PrefUser.city,
            adsId = PrefUser.adverstingClientId, bundleId = PrefGame.gameBundle, platformName = PrefGame.platform,
            lang = PrefGame.currentLang, userAgent = System.getProperty("http.agent")
        )
        val request = AnalyticsRegisterRequest(data = RegisterData(social, device, user))
        TortaFenApi.withApi("https://misc.") { it.logRegister(request) }
    }
}
