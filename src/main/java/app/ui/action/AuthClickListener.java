package app.ui.action;

import android.view.View;

import tortafen.octomobsdk.TortaFen;
import tortafen.octomobsdk.features.auth.Auth;

public final class AuthClickListener implements View.OnClickListener {
    public static final AuthClickListener INSTANCE = new AuthClickListener();

    @Override
    public final void onClick(View it) {
        TortaFen.Companion.getInstance().getAuth().auth();
    }
}
