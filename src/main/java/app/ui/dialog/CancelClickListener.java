/*
 * Negative-button handler for InformDialog. It runs the dialog's onNegativeClick callback when one
 * is set. It then closes the dialog only if the dialog is cancelable.
 */
package app.ui.dialog;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final InformDialog dialog;

    public CancelClickListener(InformDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        var callback = dialog.onNegativeClick;
        if (callback != null) {
            callback.invoke();
        }

        // A non-cancelable dialog stays open after its callback runs, so something else has to
        // close it.
        if (dialog.cancelable)
            dialog.close();
    }
}
