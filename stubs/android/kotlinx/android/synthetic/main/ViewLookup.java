// Stand-in for the Kotlin Android Extensions view cache: finds a fragment's view by id, or null when
// the fragment has no view, and keeps each view found for the fragment's current view (so a view
// taken out of its layout is still given); being a Java call, its result has Kotlin's platform type.
package kotlinx.android.synthetic.main;

import android.util.SparseArray;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.Map;
import java.util.WeakHashMap;

public final class ViewLookup {
    private static final Map<View, SparseArray<View>> CACHE = new WeakHashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        if (root == null) return null;
        SparseArray<View> views = CACHE.computeIfAbsent(root, r -> new SparseArray<>());
        View view = views.get(id);
        if (view == null) {
            view = root.findViewById(id);
            if (view != null) views.put(id, view);
        }
        return (T) view;
    }
}
