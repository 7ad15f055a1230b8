/*
 * Runnable that shows its message as a long Toast, using the given OrientationLockDialog's
 * context.
 */
package app.ui.dialog;

import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final String message;
    public final OrientationLockDialog fragment;

    public ToastRunnable(OrientationLockDialog fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public final void run() {
        // Toast needs a thread with a Looper, normally the main thread. If the fragment is
        // detached when this runs, getContext() returns null.
        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
