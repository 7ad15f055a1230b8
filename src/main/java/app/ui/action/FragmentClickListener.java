/*
 * Click handler bound to one ActionsDialog that closes that dialog on any click. The clicked view
 * is ignored.
 */
package app.ui.action;

import android.view.View;

import app.core.ui.action.ActionsDialog;

public final class FragmentClickListener implements View.OnClickListener {
    public final ActionsDialog fragment;

    public FragmentClickListener(ActionsDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.close();
    }
}
