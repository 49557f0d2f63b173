/*
 * Loads and shows three kinds of AdMob ads and holds each loaded unit in a nullable field until it
 * is used or dropped. initializeAds starts the SDK and the first rewarded load. The banner view is
 * built once, and its request is posted to the UI thread through AdsLoadRunnable, where
 * isCannotLoadAd decides whether it is sent. Showing the interstitial clears its field. The
 * rewarded ad is reloaded after each dismissal or failed show, and every load result is passed to
 * adsListener. destroy releases the units and the listener.
 */
package org.privetro.ads

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import org.privetro.AdsListener
import org.privetro.MainActivity

/**
 * The activity's AdMob units: the banner (handed to the host by AdsListener.onLoadNewBanner), the
 * interstitial (shown once by AdsManager.showInterstitial) and the rewarded video of the coffee
 * screen (its state changes are told to the screens by adsListener).
 */
class AdmobAds(@JvmField val activity: MainActivity, private val manager: AdsManager) {
    /**
     * Kept across loadBanner calls, so the view and its AdListener are made once; only clearBanner
     * sets it back to null.
     */
    @JvmField var bannerAdUnit: BaseAdView? = null
    /**
     * Set only by AdsLoadRunnable after it sends a request, and reset when the banner loads or
     * fails; it stops overlapping banner requests.
     */
    @JvmField var isBannerLoading = false
    @JvmField var interstitialAdUnit: InterstitialAd? = null
    @JvmField var rewardedAdUnit: RewardedAd? = null
    /** When the rewarded ad arrived, in ms; the coffee screen drops it after an hour. */
    @JvmField var rewardedLoadedAt = 0L
    @JvmField var adsListener: RewardedStateListener? = null
    private var isRewardedLoading = false

    /** Ends the rewarded ad once it is closed or cannot show, and asks for the next one. */
    @JvmField
    val rewardedContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() = dropRewarded()

        override fun onAdFailedToShowFullScreenContent(error: com.google.android.gms.ads.AdError) = dropRewarded()
    }

    fun initializeAds() {
        MobileAds.initialize(activity)
        loadRewarded()
    }

    fun loadBanner() {
        // The flag is set later, when the posted runnable runs, so two calls made before that can
        // both queue a request.
        if (isBannerLoading) return
        if (bannerAdUnit == null) {
            val banner = AdView(activity)
            banner.setAdSize(AdSize.BANNER)
            banner.setAdUnitId(BANNER_UNIT)
            banner.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    isBannerLoading = false
                    (manager.listener as AdsListener?)?.onLoadNewBanner(banner)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    isBannerLoading = false
                    Log.w(TAG, "banner: " + error.message)
                }
            })
            bannerAdUnit = banner
        }
        // AdsLoadRunnable case 0 sends the request only when isCannotLoadAd is false; otherwise
        // nothing loads and isBannerLoading stays false.
        activity.runOnUiThread(AdsLoadRunnable(this, 0))
    }

    fun loadInterstitial() {
        // Returns when an unshown ad is already held or AdsManager has recorded the interstitial
        // as shown, so at most one interstitial is held.
        if (interstitialAdUnit != null || manager.isInterstitialShowed) return
        InterstitialAd.load(activity, INTERSTITIAL_UNIT, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAdUnit = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.w(TAG, "interstitial: " + error.message)
                }
            })
    }

    /** Shows the interstitial; AdsManager.runAfterInterstitial runs when it is gone. */
    fun showInterstitial(activity: MainActivity) {
        val ad = interstitialAdUnit ?: return
        // Cleared before show, so a second call finds nothing and the same ad cannot be shown
        // twice; another needs a new loadInterstitial.
        interstitialAdUnit = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = runAfterInterstitial()

            override fun onAdFailedToShowFullScreenContent(error: com.google.android.gms.ads.AdError) =
                runAfterInterstitial()
        })
        ad.show(activity)
    }

    private fun runAfterInterstitial() {
        // The runnable is taken and the field cleared before it runs, so the same runnable cannot
        // run again on a later callback.
        val after = manager.runAfterInterstitial as Runnable?
        manager.runAfterInterstitial = null
        after?.run()
    }

    fun loadRewarded() {
        // The first check keeps an unshown ad from being replaced, and the second keeps a second
        // request from starting while one is in flight.
        if (rewardedAdUnit != null || isRewardedLoading) return
        isRewardedLoading = true
        RewardedAd.load(activity, REWARDED_UNIT, AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    isRewardedLoading = false
                    rewardedAdUnit = ad
                    // Read by the coffee screen to judge the ad's age; dropRewarded resets it to
                    // 0.
                    rewardedLoadedAt = System.currentTimeMillis()
                    adsListener?.onRewardedStateChanged()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    isRewardedLoading = false
                    Log.w(TAG, "rewarded: " + error.message)
                    adsListener?.onRewardedStateChanged()
                }
            })
    }

    private fun dropRewarded() {
        rewardedAdUnit = null
        rewardedLoadedAt = 0L
        adsListener?.onRewardedStateChanged()
        // The next rewarded ad is requested right away, so a new one is fetched after each close
        // or failed show.
        loadRewarded()
    }

    /** Drops the banner view; a later loadBanner makes a new one. */
    fun clearBanner() {
        bannerAdUnit?.destroy()
        bannerAdUnit = null
        isBannerLoading = false
    }

    fun destroy() {
        clearBanner()
        interstitialAdUnit = null
        // The callback is detached first, so a held ad can no longer call dropRewarded and start a
        // new load after destroy.
        rewardedAdUnit?.setFullScreenContentCallback(null)
        rewardedAdUnit = null
        adsListener = null
    }

    companion object {
        private const val TAG = "AdmobAds"
        // Google's published sample units; the stand-in SDK ignores them.
        private const val BANNER_UNIT = "ca-app-pub-3940256099942544/6300978111"
        private const val INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712"
        private const val REWARDED_UNIT = "ca-app-pub-3940256099942544/5224354917"
    }
}
