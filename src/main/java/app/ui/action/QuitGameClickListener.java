/*
 * Click handler that asks the player to confirm quitting. It builds an InformDialog with a
 * localized title and message. The negative button gets a no-op callback, and the positive button
 * gets QuitGameAction bound to the hosting activity. The dialog is shown through the activity's
 * fragment manager.
 */
package app.ui.action;

import android.view.View;

import app.core.ui.action.ActionsDialog;

import androidx.fragment.app.FragmentTransaction;

import app.connectivity.EmptyCallback;
import app.connectivity.QuitGameAction;
import app.presenter.AppExtensionsKt;
import app.ui.dialog.InformDialog;

public final class QuitGameClickListener implements View.OnClickListener {
    public final ActionsDialog fragment;

    public QuitGameClickListener(ActionsDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // This is null when the fragment is detached. In that case no transaction is created, so
        // the dialog is never shown.
        var activity = fragment.getActivity();
        // Any IllegalStateException raised while building or committing is swallowed, so the click
        // cannot crash the app; the dialog is simply not shown.
        try {
            var dlg = InformDialog.Factory.create(
                    AppExtensionsKt.localized("Quit game"),
                    AppExtensionsKt.localized("Are you sure you want to quit the game?"));
            dlg.onNegativeClick = EmptyCallback.INSTANCE;
            dlg.onPositiveClick = new QuitGameAction(activity);

            FragmentTransaction transaction = null;
            if (activity != null) {
                var manager = activity.getSupportFragmentManager();
                if (manager != null) {
                    transaction = manager.beginTransaction();
                }
            }
            if (transaction != null) {
                transaction.add(dlg, "Inform");
                // Unlike commit, this does not throw if the activity has already saved its state.
                // However, the dialog may be lost when that state is restored.
                transaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException ignore) { }
    }
}
