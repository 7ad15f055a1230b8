/*
 * Stateless click handler that starts authentication through the TortaFen singleton's auth
 * component. Because it holds no state, one shared instance serves every view.
 */
package app.ui.action;

import android.view.View;

import tortafen.octomobsdk.TortaFen;

public final class AuthClickListener implements View.OnClickListener {
    public static final AuthClickListener INSTANCE = new AuthClickListener();

    @Override
    public final void onClick(View view) {
        TortaFen.Companion.getInstance().getAuth().auth();
    }
}
