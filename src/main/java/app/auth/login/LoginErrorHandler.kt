/*
 * Handles a failed login by logging it, sending an AUTH_ERROR analytic event with the message, and
 * notifying both auth callbacks.
 */
package app.auth.login

import android.util.Log
import tortafen.octomobsdk.events.AUTH_ERROR
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.auth.Auth

class LoginErrorHandler(
    private val auth: Auth,
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        Log.d("TortaFen.Auth", "onError: ${e.message}")
        sendAnalyticEvent(AUTH_ERROR, e.message)
        // Null marks failure here; the success path passes the AuthResult instead.
        auth.authCallback?.invoke(null)
        auth.callBack?.onUserAuthFailure(e)
    }
}
