/*
 * Collects app-wide extension helpers: view visibility toggles, keyboard detection, a session
 * check against PrefSession, string localization from a JSON map in PrefLocales, dialog display on
 * a FragmentActivity, Rx and coroutine adapters, and API calls whose defaults come from shared
 * preferences. The dialog helpers share fragment tags ("Auth", "Pay", "Server", "Actions",
 * "Inform") that closeAllDialogs looks up, so showPayDialog and showActionsDialog clear other
 * dialogs before adding their own. Coroutine results pass through thenApi into handleApiError,
 * which either runs a built-in reaction for a code or hands a rebuilt CodedException to the
 * caller's fallback.
 */
package app.presenter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.github.kittinunf.fuel.core.Request
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.Single

import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import app.network.callbacks.FalseCallback
import app.network.callbacks.TrueCallback
import app.auth.sync.TokenRefreshAction
import app.connectivity.LinkMapToken
import app.connectivity.OptionalCallback
import app.error.CodedException
import app.api.TortaFenApi
import app.billing.locale.LocalesResponse
import app.model.stub.SessionRequest
import app.request.user.LevelUpRequest
import app.ui.dialog.InformDialog
import app.core.ui.action.ActionsDialog
import app.auth.ui.LoginDialog
import ui.pay.PayDialog
import app.ui.server.ServerDialogFragment
import app.presenter.support.async.ResultEmitter
import app.presenter.support.async.SignInEmitter
import app.presenter.login.util.WeakActivityHolder
import app.presenter.login.model.AuthResult
import app.presenter.login.model.LoginKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession

import org.json.JSONObject

/**
 * Being inline, the fallback lambda is expanded at each call site, such as thenApi. The fallback
 * runs only for codes other than 401 and 1229, so callers get no callback for those two.
 */
internal inline fun handleApiError(error: CodedException, fallback: (CodedException) -> Unit) {

        error.run {
                Log.w("ApiError", "$code")
                when (code) {
                        // Code 401 starts TokenRefreshAction through TortaFenApi.withApi instead
                        // of reporting the error.
                        401 -> TortaFenApi.withApi(
                                "https://auth.", TokenRefreshAction
                        )
                        // Code 1229 calls setupLanguageSpinner on the SDK's auth object.
                        1229 -> TortaFen.getInstance().auth.setupLanguageSpinner()

                        else -> fallback.invoke(CodedException(localizedMessage, code))
                }
        }

}

/**
 * Hides with GONE rather than INVISIBLE, so a hidden view takes no layout space.
 */
fun View.beVisibleIf(visible: Boolean) {
        if (visible) beVisible() else beGone()
}

/**
 * Compares the root view's height with the visible window frame; whatever the frame lacks is
 * treated as being covered by the soft keyboard.
 */
inline fun Activity.isKeyboardOpen(): Boolean {

        val r = Rect()

        getRootView().getWindowVisibleDisplayFrame(r)
        // The root view is the android.R.id.content frame. With a 1800 px root and an 1100 px
        // visible frame, the difference is 700 px.
        val heightDiff = getRootView().height - r.height()

        // 50dp converted to pixels
        return heightDiff > Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, resources.displayMetrics))
}

/**
 * A session counts as present only when all three checks pass: a non-blank auth token, a positive
 * game user id and a non-blank server external id. Each && skips the remaining checks once one
 * fails.
 */
fun hasSession(): Boolean{
        var valid = true

        valid = valid && PrefSession.authToken.isNullOrBlank().not()
        valid = valid && PrefSession.gameUserId > 0
        valid = valid && PrefSession.gameServerExternalId.isNullOrBlank().not()

        return valid
}
/**
 * Returns the receiver unchanged when no map is stored, when the key is missing, or when the
 * current language is not one of the eight listed or has a null entry. The map is parsed from JSON
 * again on every call.
 */
fun String.localized(): String{
        val mapStr = PrefLocales.localesMap
        if (mapStr.isNullOrBlank()) return this
        // LinkMapToken supplies the generic type Gson needs to build a Map<String,
        // LocalesResponse>.
        val map: Map<String, LocalesResponse> = Gson().fromJson(PrefLocales.localesMap, LinkMapToken().type)
        val value = map[this]?: return this
        // For example, with currentLang "fr" and a stored entry for this key whose fr field is
        // set, the French text is returned; with currentLang "en" the else branch gives null, and
        // the Elvis returns the original string.
        return when(PrefGame.currentLang){
                "de" -> value.de
                "fr" -> value.fr
                "it" -> value.it
                "pl" -> value.pl
                "ro" -> value.ro
                "es" -> value.es
                "ru" -> value.ru
                "cs" -> value.cs
                else -> null
        } ?: this
}

/**
 * Uses the device's default locale and its current time zone; HH is the 24-hour clock.
 */
fun formatNow(format: String = "yyyy-MM-dd HH:mm:ss"): String{
        val now = Date(System.currentTimeMillis())
        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
        return dateFormat.format(now)
}

/**
 * Other known dialogs are closed first, then PayDialog is added under the tag "Pay", the tag
 * closeAllDialogs looks for. onDone runs through OptionalCallback when the dialog is dismissed.
 */
fun FragmentActivity.showPayDialog(billing: BillingTransitData?, userId: String?, onDone: (() -> Unit)?, onPurchase: (sku: String, price: Int, type: String, sessionId: String) -> Unit) {

        closeAllDialogs()

        try {
                val dialog = PayDialog().apply {
                        this.payListener = onPurchase
                        this.billingData = billing
                        this.userId = userId
                        this.dismissCallback = OptionalCallback(onDone)
                }

                supportFragmentManager.beginTransaction().apply {
                        add(dialog, "Pay")
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // has saved its state; any IllegalStateException from the transaction is
                        // swallowed, and the dialog is then not shown.
                        commitAllowingStateLoss()
                }
        } catch (e: IllegalStateException) {
        }
}

/**
 * Both buttons report to the same retDelete callback: the negative button through FalseCallback
 * and the positive one through TrueCallback.
 */
internal fun FragmentActivity.showUserMergeConflictDialog(retDelete: (Boolean) -> Unit) {
        try {
                val inform = InformDialog.create(
                        "",
                        "The account you are trying to link already has progress data for this game.".localized() + " \n " +
                                "If you proceed, you will lose your current progress.".localized() + " \n " +
                                "Are you sure you want to delete your current progress data?".localized()
                ).apply {
                        onNegativeClick = FalseCallback(retDelete)
                        onPositiveClick = TrueCallback(retDelete)
                }

                supportFragmentManager.beginTransaction().apply { add(inform, "Inform");commitAllowingStateLoss() }
        } catch (e: IllegalStateException) {
        }
}

internal fun FragmentActivity.showActionsDialog(){
        // Returns early when an ActionsDialog is already attached under "Actions", so a second one
        // is never stacked on top.
        if (supportFragmentManager?.findFragmentByTag("Actions") is ActionsDialog) {
                Log.e("TortaFen.Auth", "Actions dialog is already showing.")
                return;
        }
        closeAllDialogs()

        try{
                val dialog = ActionsDialog()

                val transaction = supportFragmentManager?.beginTransaction()
                transaction?.add(dialog, "Actions")
                transaction?.commitAllowingStateLoss()
        }catch (e: IllegalStateException){
        }
}

/**
 * Builds a Single that ResultEmitter drives from this Fuel request, decoding the body as text with
 * the given charset (UTF-8 by default).
 */
fun Request.toResultObservable(charset: Charset = Charsets.UTF_8) = Single.create(
        ResultEmitter<String>(
                this,
                com.github.kittinunf.fuel.core.deserializers.StringDeserializer(charset)
        )
)

internal fun Context.getAppVersionNumber(): Long {
        return try {
                val packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
                // longVersionCode exists from API 28 (P); older devices return the int versionCode
                // widened to Long.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                // 0 is returned when the package manager cannot find this app's own package name.
                0L
        }
}

/**
 * Wraps the receiver in a holder that keeps it weakly.
 */
inline fun <reified T: Any> T.toWeakHolder() = WeakActivityHolder<T>(WeakReference(this))

/**
 * android.R.id.content is the frame holding the activity's own layout.
 */
fun Activity.getRootView(): View {
        return findViewById(android.R.id.content)
}

/**
 * Observable.create is cold, so SignInEmitter starts the sign-in only when something subscribes.
 */
fun FirebaseAuth.signInWithCredential(credential: AuthCredential, activity: Activity?, platformType: LoginKey): Observable<AuthResult> = Observable.create(SignInEmitter(this, credential, activity, platformType))

/**
 * Returns null when the fragment has no context, otherwise the Context.browse result.
 */
internal fun Fragment.browse(url: String, newTask: Boolean) = this.context?.browse(url, newTask)

/**
 * Each character is drawn with SecureRandom from the 62 digits and letters, so every position is
 * one of 62 equally likely symbols; a count of 0 gives an empty string.
 */
fun randomAlphanumeric(count: Int): String {
        val rnd = SecureRandom()
        val sb = StringBuilder(count)
        for (i in 0 until count) {
                sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[rnd.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".length)])
        }
        return sb.toString()
}

fun String.getCode(): String {
        val code = substring(lastIndexOf("?code") + 1)
        return code.split("=")[1].split("&")[0]
}

/**
 * Any exception from getString, a missing key included, gives def instead.
 */
fun JSONObject.getJSONString(name: String, def: String = ""): String = try { getString(name) } catch (e: Exception) { def }

/**
 * Default arguments are evaluated at each call, so they read the current PrefGame values.
 */
fun TortaFenApi.refreshSessionWithDefaults(
        platform: String = PrefGame.platform,
        refreshToken: String,
        gameBundle: String = PrefGame.gameBundle
) = refreshSession(platform, refreshToken, gameBundle)

fun TortaFenApi.levelUpWithDefaults(
        platform: String = PrefGame.platform,
        sessionId: String = PrefSession.gameUserGUID.toString(),
        gameServerExternalId: String = PrefSession.gameServerExternalId?: "",
        levelUpRequest: LevelUpRequest
) = levelUp(platform, sessionId, gameServerExternalId, levelUpRequest)

fun TortaFenApi.createPaymentSessionWithDefaults(
        platform: String = PrefGame.platform,
        sessionRequest: SessionRequest = SessionRequest(),
        gameId: Long
) = createPaymentSession(platform, sessionRequest, gameId)

/**
 * Each call launches in a new Main-dispatcher scope tied to no lifecycle, so the returned Job is
 * the only handle for cancelling it. An exception from await is not caught here.
 */
fun <T: Any> Deferred<T>.then(block: suspend (T) -> Unit): Job = CoroutineScope(Dispatchers.Main).launch { block(this@then.await()) }

/**
 * Only CodedException is caught and routed through handleApiError; other exceptions propagate out
 * of the launched coroutine.
 */
fun <T: Any> Deferred<T>.thenApi(onSuccess: suspend (T) -> Unit, onError: (CodedException) -> Unit): Job = CoroutineScope(Dispatchers.Main).launch {
        try {
                onSuccess(this@thenApi.await())
        } catch (e: CodedException) {
                handleApiError(e, onError)
        }
}



fun View.beVisible() {
        visibility = View.VISIBLE
}


fun View.beGone() {
        visibility = View.GONE
}


fun View.beGoneIf(gone: Boolean) {
        beVisibleIf(!gone)
}

/**
 * Each lookup uses as?, so a fragment under one of these tags but of another type is left open.
 */
internal fun FragmentActivity.closeAllDialogs(){
        (supportFragmentManager?.findFragmentByTag("Auth") as? LoginDialog)?.dismissSafely()

        (supportFragmentManager?.findFragmentByTag("Pay") as? PayDialog)?.dismissSafely()

        (supportFragmentManager?.findFragmentByTag("Server") as? ServerDialogFragment)?.dismissSafely()

        (supportFragmentManager?.findFragmentByTag("Actions") as? ActionsDialog)?.dismissSafely()

        (supportFragmentManager?.findFragmentByTag("Inform") as? InformDialog)?.dismissSafely()
}

internal fun Context.browse(url: String, newTask: Boolean): Boolean {
        return try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // so callers pass true in that case.
                if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                this.startActivity(intent)
                true
        } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                // false means no installed activity can handle the view intent for this URL.
                false
        }
}

/**
 * On API 17 and later, a non-Activity context is replaced by one built with a default
 * Configuration; Activities and older devices get the same context back.
 */
fun withConfigurationContext(context: Context): Context {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context !is Activity) {
                context.createConfigurationContext(Configuration())
        } else {
                context
        }
}
