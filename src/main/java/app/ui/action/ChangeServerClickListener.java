/*
 * Stateless click handler that asks the TortaFen singleton's server component to change server.
 * Because it holds no state, one shared INSTANCE can be attached to any number of views.
 */
package app.ui.action;

import android.view.View;

import tortafen.octomobsdk.TortaFen;

public final class ChangeServerClickListener implements View.OnClickListener {
    public static final ChangeServerClickListener INSTANCE = new ChangeServerClickListener();

    @Override
    public final void onClick(View view) {
        TortaFen.Companion.getInstance().getServer().changeServer();
    }
}
