/*
 * Wraps two callback-style operations as RxJava sources: a Fuel HTTP request becomes a Single of
 * its deserialized body, and a Firebase credential sign-in becomes an Observable of one
 * AuthResult. Each source starts its work only when subscribed, so nothing runs until something
 * subscribes.
 */
package app.presenter.support.async

import android.app.Activity
import app.presenter.login.error.AuthError
import app.presenter.login.model.AuthResult
import app.presenter.login.model.LoginKey
import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.response
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Runs a Fuel request and emits its deserialized body, or its error.
 */
class ResultEmitter<T : Any>(
    private val request: Request,
    private val deserializer: Deserializable<T>
) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
        // The request is sent at once and the handler runs later; the returned handle is kept only
        // so it can be cancelled.
        val running = request.response(deserializer) { _, _, result ->
            result.fold({ emitter.onSuccess(it) }, { emitter.tryOnError(it) })
        }
        // Disposing the Single cancels the running request. The handler uses tryOnError, so an
        // error that arrives after disposal does not go to RxJava's global error handler.
        emitter.setCancellable { running.cancel() }
    }
}

/**
 * Signs a credential in with Firebase and emits the signed-in user as a login result of platformType.
 */
class SignInEmitter(
    private val auth: FirebaseAuth,
    private val credential: AuthCredential,
    private val activity: Activity?,
    private val platformType: LoginKey
) : ObservableOnSubscribe<AuthResult> {
    override fun subscribe(emitter: ObservableEmitter<AuthResult>) {
        // The callback gets a user on success; a null user means failure, and the error can be
        // null too.
        auth.signInWithCredential(credential) { user, error ->
            if (user == null) {
                // A missing error is replaced by a generic one, so subscribers always get a
                // non-null cause, wrapped in AuthError with its message.
                emitter.tryOnError(AuthError(error ?: Exception("Failed to get results.")))
            } else {
                emitter.onNext(AuthResult().apply {
                    platform = platformType
                    isLoggedIn = true
                    // id holds the credential's id token, or an empty string when the credential
                    // has none.
                    id = credential.idToken.orEmpty()
                    userIdSocial = user.uid
                    userName = user.displayName.orEmpty()
                    email = user.email.orEmpty()
                })
                // Completes right after the single onNext, so the Observable emits exactly one
                // result on success.
                emitter.onComplete()
            }
        }
    }
}
