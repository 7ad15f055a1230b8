// Stand-in for Play services' advertising id: answers like a device without Play services.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.io.IOException

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = throw IOException("Google Play services not available")
}
