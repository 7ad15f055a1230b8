// Stand-in for the Kotlin Android Extensions view cache: finds a fragment's view by id, or null when
// the fragment has no view; being a Java call, its result has Kotlin's platform type.
package kotlinx.android.synthetic.main;

import android.view.View;
import androidx.fragment.app.Fragment;

public final class ViewLookup {
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : (T) view.findViewById(id);
    }
}
