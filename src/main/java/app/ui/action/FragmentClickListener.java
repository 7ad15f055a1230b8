package app.ui.action;

import android.view.View;

public final class FragmentClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    public FragmentClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        fragment.close();
    }
}
