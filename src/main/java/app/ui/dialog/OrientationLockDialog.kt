package app.ui.dialog

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Base of the SDK's dialogs: the activity's orientation is locked while one is shown and given back
 * when it is dismissed through restoreOrientationAndDismiss.
 */
open class OrientationLockDialog : DialogFragment() {
    private var savedOrientation: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Only the first value is saved, so a second onCreate does not save the locked
            // orientation as the one to restore.
            if (savedOrientation == null) savedOrientation = it.requestedOrientation
            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }

    fun restoreOrientationAndDismiss() {
        savedOrientation?.let { activity?.requestedOrientation = it }
        // Cleared so that a second call cannot restore again.
        savedOrientation = null
        // A dialog dismissed any other way leaves the activity's orientation locked.
        dismissSafely()
    }

    /**
     * Dismisses without failing when the state is already saved or the dialog is not added.
     */
    fun dismissSafely() {
        if (isAdded) dismissAllowingStateLoss()
    }

    fun toast(message: String) {
        activity?.runOnUiThread(ToastRunnable(this, message))
    }
}
