package org.privetro.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;

/**
 * Runnable whose action is picked by the id given at construction: 0 loads the banner, 1 the
 * interstitial, 2 the rewarded ad, and any other id runs initializeAds.
 */
public final /* synthetic */ class AdUnit$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ AdmobAds f$0;

    public /* synthetic */ AdUnit$$ExternalSyntheticLambda0(AdmobAds admobAds, int i) {
        this.$r8$classId = i;
        this.f$0 = admobAds;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.$r8$classId;
        AdmobAds admobAds = this.f$0;
        switch (i) {
            case 0:
                // The banner is requested only when a banner view exists and isCannotLoadAd is
                // false.
                if (admobAds.bannerAdUnit != null && !AdsUtilsKt.isCannotLoadAd()) {
                    BaseAdView baseAdView = admobAds.bannerAdUnit;
                    if (baseAdView != null) {
                        baseAdView.loadAd(new AdRequest.Builder().build());
                    }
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
                // Unlike cases 0 and 1, the rewarded load does not check isCannotLoadAd.
                admobAds.loadRewarded();
                return;
            default:
                admobAds.initializeAds();
                return;
        }
    }
}
