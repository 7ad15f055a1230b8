package app.presenter.login.util

import java.lang.ref.WeakReference

/**
 * Holds an activity (or any object) weakly, so the holder does not leak it.
 */
class WeakActivityHolder<T : Any>(private var reference: WeakReference<T?> = WeakReference(null)) {
    var activity: T?
        get() = reference.get()
        set(value) {
            // Each set makes a new weak reference, so activity can read null once the object is
            // collected.
            reference = WeakReference(value)
        }
}
