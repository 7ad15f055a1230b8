// Stand-in for Google Mobile Ads: keeps the app id it is initialized with; shows no ads.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    var appId: String? = null
        private set

    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
        // Only stores the id; nothing is initialized.
        appId = applicationCode
    }
}
