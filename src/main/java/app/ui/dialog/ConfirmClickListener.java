/*
 * Positive-button handler for InformDialog. It runs the dialog's onPositiveClick callback when one
 * is set. It then closes the dialog only if the dialog is cancelable.
 */
package app.ui.dialog;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final InformDialog dialog;

    public ConfirmClickListener(InformDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        var callback = dialog.onPositiveClick;
        if (callback != null) {
            callback.invoke();
        }

        // A non-cancelable dialog stays open after confirming, so the callback or other code has
        // to close it.
        if (dialog.cancelable)
            dialog.close();
    }
}
