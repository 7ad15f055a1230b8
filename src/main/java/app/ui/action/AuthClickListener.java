package app.ui.action;

import android.view.View;

import tortafen.octomobsdk.TortaFen;
import tortafen.octomobsdk.features.auth.Auth;

public final class AuthClickListener implements View.OnClickListener {
    public static final AuthClickListener INSTANCE = new AuthClickListener();

    @Override
    public final void onClick(View it) {
        // Default-argument bridge: mask 1 leaves the first argument at its default
        Auth.authDefault(TortaFen.Companion.getInstance().getAuth(), null, 1);
    }
}
