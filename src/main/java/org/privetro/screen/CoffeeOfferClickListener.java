/*
 * One click listener with three behaviours, chosen by classId, over two untyped fields that each
 * case casts to what it needs. Case 0 dismisses the offer dialog and shows the loaded rewarded ad,
 * with the reward routed back to CoffeeScreen.onRewardEarned. When no ad is loaded, it instead
 * notifies the ads listener and requests a new ad. Case 1 dismisses a dialog and then runs a
 * purchase action. Any other value opens the Play subscriptions page for a product id through a
 * SponsorScreen.
 */
package org.privetro.screen;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.privetro.UiThreadRunnable;
import org.privetro.MainActivity;
import org.privetro.ads.AdmobAds;
import org.privetro.ads.AdsManager;
import org.privetro.ads.RewardedStateListener;

public final class CoffeeOfferClickListener implements View.OnClickListener {

    /**
     * Their meaning depends on classId: for 0, the screen and its dialog; for 1, the purchase
     * action and its dialog; otherwise, the sponsor screen and a product id.
     */
    public final Object first;
    public final Object second;
    public final int classId;

    /**
     * Always case 1, so the stored runnable runs after the dialog closes.
     */
    public CoffeeOfferClickListener(AlertDialog dialog, Runnable purchase) {
        this.classId = 1;
        this.second = dialog;
        this.first = purchase;
    }

    @Override
    public final void onClick(View view) {
        switch (classId) {
            case 0 -> {
                CoffeeScreen coffeeScreen = (CoffeeScreen) first;
                ((AlertDialog) second).dismiss();
                Runnable screenCallback = coffeeScreen::onRewardEarned;
                // The dialog only opens from an attached screen, so host is set.
                MainActivity mainActivity = coffeeScreen.host;
                AdsManager adsManager = mainActivity.adsManager;
                // The reward callback is wrapped together with the activity before it is handed to
                // the ad.
                UiThreadRunnable onReward = new UiThreadRunnable(mainActivity, screenCallback, 0);
                AdmobAds ads = (AdmobAds) adsManager.currentAds;
                RewardedAd rewardedAd = ads.rewardedAdUnit;
                if (rewardedAd == null) {
                    // no ad ready: refresh the screen state and request one
                    RewardedStateListener adsListener = ads.adsListener;
                    if (adsListener != null) {
                        adsListener.onRewardedStateChanged();
                    }
                    ads.loadRewarded();
                } else {
                    // The shared content callback is set before show, so it receives this ad's
                    // full-screen events.
                    rewardedAd.setImmersiveMode(true);
                    rewardedAd.setFullScreenContentCallback(ads.rewardedContentCallback);
                    rewardedAd.show(mainActivity, rewardItem -> onReward.run());
                }
            }
            case 1 -> {
                AlertDialog dialog = (AlertDialog) this.second;
                Runnable purchase = (Runnable) this.first;
                dialog.dismiss();
                purchase.run();
            }
            default -> {
                SponsorScreen sponsorScreen = (SponsorScreen) first;
                String productId = (String) second;
                sponsorScreen.openPlaySubscriptions(productId);
            }
        }
    }

    /**
     * The caller must pass a screen and a second value whose types match the casts for the chosen
     * classId.
     */
    public CoffeeOfferClickListener(Screen screen, Object second, int classId) {
        this.classId = classId;
        this.first = screen;
        this.second = second;
    }
}
