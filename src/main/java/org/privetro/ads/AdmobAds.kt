package org.privetro.ads

import android.app.Activity

/** The ad units of the app: banner, interstitial and rewarded video. */
class AdmobAds(val activity: Activity) {
    var bannerAdUnit: AdUnit? = null

    fun initializeAds() {}
    fun loadBanner() {}
    fun loadInterstitial() {}
    fun clearBanner() {}
    fun destroy() {}

    /** One loaded ad view that follows the activity's pause and resume. */
    class AdUnit {
        fun pause() {}
        fun resume() {}
    }
}
