/*
 * Performs one ads step on whichever thread runs it, chosen by classId: 0 requests a banner, 1 an
 * interstitial, 2 a rewarded ad, and any other value starts the SDK through initializeAds.
 */
package org.privetro.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;

public final class AdsLoadRunnable implements Runnable {
    public final int classId;
    public final AdmobAds admobAds;

    public AdsLoadRunnable(AdmobAds admobAds, int classId) {
        this.classId = classId;
        this.admobAds = admobAds;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                // Banner and interstitial loads are skipped while AdsUtilsKt.isCannotLoadAd() is
                // true, but the rewarded load in case 2 does not check it.
                if (admobAds.bannerAdUnit != null && !AdsUtilsKt.isCannotLoadAd()) {
                    BaseAdView baseAdView = admobAds.bannerAdUnit;
                    if (baseAdView != null) {
                        baseAdView.loadAd(new AdRequest.Builder().build());
                    }
                    // The flag is set only once a request was sent, so the blocked branch leaves
                    // it unchanged.
                    admobAds.isBannerLoading = true;
                    return;
                }
                return;
            case 1:
                if (!AdsUtilsKt.isCannotLoadAd()) {
                    admobAds.loadInterstitial();
                    return;
                }
                return;
            case 2:
                admobAds.loadRewarded();
                return;
            default:
                admobAds.initializeAds();
                return;
        }
    }
}
