/*
 * Starts the Google Mobile Ads SDK using the application and the AdMob app id stored in PrefUser.
 */
package tortafen.octomobsdk.features.ads

import android.app.Application
import com.google.android.gms.ads.MobileAds
import tortafen.octomobsdk.shared.PrefUser

internal class ADs(private val application: Application) {
    internal fun initAds() {
        MobileAds.initialize(application, PrefUser.adMobAppId)
    }
}
