/*
 * Reports soft-keyboard open/close changes of an activity to a callback. The current state is sent
 * once at construction. After that, a layout listener on the root view calls back only when a
 * layout pass finds a state different from the last one sent. The activity lifecycle removes that
 * listener on pause and re-adds it on resume.
 */
package tortafen.common

import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.presenter.getRootView
import app.presenter.isKeyboardOpen

class KeyboardEventListener(
    private val activity: FragmentActivity,
    private val callback: (isOpen: Boolean) -> Unit
) : LifecycleObserver {

    /**
     * Created before init runs, so lastState already matches the state init dispatches, and an
     * unchanged first layout pass sends nothing.
     */
    private val layoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            // Keyboard state last passed to the callback
            private var lastState = activity.isKeyboardOpen()

            override fun onGlobalLayout() {
                val isVisible = activity.isKeyboardOpen()
                if (isVisible == lastState) return
                dispatchKeyboardState(isVisible)
                lastState = isVisible
            }
        }

    init {
        dispatchKeyboardState(activity.isKeyboardOpen())
        activity.lifecycle.addObserver(this)
        registerLayoutListener()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onLifecyclePause() {
        // A change made while paused is reported at the first layout after resume, because
        // lastState still holds the pre-pause value.
        activity.getRootView().viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Adds back the listener that a pause removed; registering replaces one already added, never doubles it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResume() {
        registerLayoutListener()
    }

    fun registerLayoutListener() {
        activity.getRootView().viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        activity.getRootView().viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun dispatchKeyboardState(isVisible: Boolean) = when {
        isVisible -> callback(true)
        !isVisible -> callback(false)
        else -> Unit
    }

}
