/*
 * Base for presenters that run a login flow from an activity and report the outcome to an optional
 * listener, as either a result or an exception.
 */
package app.presenter

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.presenter.login.callback.ResultListener
import app.presenter.login.model.AuthResult
import app.presenter.login.util.WeakActivityHolder
import io.reactivex.disposables.CompositeDisposable

abstract class ActivityPresenter(
    childActivity: FragmentActivity,
) {
    @JvmField
    var resultListener: ResultListener? = null

    @JvmField
    val disposables = CompositeDisposable()

    // Holds the activity weakly so the presenter does not leak it
    @JvmField
    val activityHolder = WeakActivityHolder<FragmentActivity>()

    /**
     * This runs once at construction, and later calls to setActivity replace the held activity.
     */
    init {
        setActivity(childActivity)
    }

    fun setActivity(activity: FragmentActivity) {
        activityHolder.activity = activity
    }

    val activity get() = activityHolder.activity

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Each delivery method passes exactly one non-null argument, and with no listener set the
     * outcome is dropped.
     */
    fun deliverResult(loginResultItem: AuthResult) {
        resultListener?.onResult(loginResultItem, null)
    }

    fun deliverError(exception: Exception) {
        resultListener?.onResult(null, exception)
    }

    abstract fun startLogin()
}
