/*
 * Dismiss handler for InformDialog that runs the onNegativeClick callback when one is set. It then
 * closes the dialog every time, even when the dialog is not cancelable.
 */
package app.ui.dialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final InformDialog dialog;

    public DismissClickListener(InformDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        var callback = dialog.onNegativeClick;
        if (callback != null) {
            callback.invoke();
        }
        dialog.close();
    }
}
