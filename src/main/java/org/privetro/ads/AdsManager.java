package org.privetro.ads;

import org.privetro.MainActivity;

/**
 * Holds the activity's ads (currentAds, an AdmobAds) and the host's callbacks (listener, an
 * AdsListener). The interstitial is shown at most once per activity (isInterstitialShowed is kept
 * across recreation by the activity).
 */
public final class AdsManager {
    public Object currentAds;
    public boolean isInterstitialShowed;
    public Object listener;
    public Object runAfterInterstitial;

    public void initialize(MainActivity activity) {
        AdmobAds ads = new AdmobAds(activity, this);
        ads.adsListener = new RewardedStateListener(this);
        currentAds = ads;
        // Any id above 2 starts the SDK.
        activity.runOnUiThread(new AdsLoadRunnable(ads, 3));
    }

    /**
     * Shows the loaded interstitial once, then runs after when it is closed; without one (or once
     * it was shown) after runs at once.
     */
    public void showInterstitial(MainActivity activity, Runnable after) {
        AdmobAds ads = (AdmobAds) currentAds;
        if (isInterstitialShowed || ads == null || ads.interstitialAdUnit == null) {
            after.run();
            return;
        }
        isInterstitialShowed = true;
        runAfterInterstitial = after;
        ads.showInterstitial(activity);
    }
}
