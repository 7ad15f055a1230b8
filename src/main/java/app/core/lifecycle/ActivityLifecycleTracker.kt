/*
 * Watches activity creation and reacts when a new FragmentActivity of the same class replaces the
 * SDK's current one after that one was destroyed. In that case it points the SDK, its pay and
 * server features, and its auth at the new instance. Any other activity is ignored, as is a
 * creation that happens before the SDK or its activity is available.
 */
package app.core.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import tortafen.octomobsdk.TortaFen

/**
 * When the registered game activity is recreated (a configuration change or reloadGame), the SDK's
 * features are handed the new instance.
 */
internal object ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity !is FragmentActivity) return
        val sdk = try {
            TortaFen.getInstance()
        } catch (e: Exception) {
            return
        }
        val old = try {
            sdk.activity
        } catch (e: UninitializedPropertyAccessException) {
            return
        }
        // Rebinding needs all three conditions: a different instance, the same class, and the old
        // instance already destroyed. A second activity opened on top of a live one leaves the
        // binding unchanged.
        if (old === activity || old.javaClass != activity.javaClass || !old.isDestroyed) return
        sdk.activity = activity
        sdk.pay.activity = activity
        sdk.server.activity = activity
        sdk.auth.attachActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
