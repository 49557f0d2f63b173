package org.privetro.screen;

import android.os.RemoteException;
import android.view.View;

import androidx.activity.OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment$$ExternalSyntheticLambda19;

import com.google.ads.mediation.zzd;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.internal.ads.zzcda;
import com.google.android.gms.internal.ads.zzcdj;
import com.google.common.util.concurrent.MoreExecutors$ListeningDecorator;

import org.privetro.MainActivity;
import org.privetro.MainActivity$$ExternalSyntheticLambda16;
import org.privetro.MainActivity$$ExternalSyntheticLambda49;
import org.privetro.ads.AdmobAds;
import org.privetro.ads.AdsManager;
import org.privetro.ads.AdsManager$adsListener$1;

/**
 * The meaning of first and second depends on classId. For 0 they are the screen and dialog, for 1
 * the Runnable and dialog, and otherwise a SponsorScreen and a product id. A mismatch fails the
 * casts in onClick.
 */
public final class CoffeeOfferClickListener implements View.OnClickListener {

    public final Object first;
    public final Object second;
    public final int classId;

    /**
     * This constructor always selects classId 1.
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
                CoffeeScreenListener listener = coffeeScreen.listener;
                Fragment$$ExternalSyntheticLambda19 screenCallback = new Fragment$$ExternalSyntheticLambda19(10, coffeeScreen);
                // The listener must be a MainActivity$$ExternalSyntheticLambda16 whose f$0 is the
                // activity, or the cast fails.
                MainActivity mainActivity = (MainActivity) ((MainActivity$$ExternalSyntheticLambda16) listener).f$0;
                MoreExecutors$ListeningDecorator executorService = MainActivity.EXECUTOR_SERVICE;
                AdsManager adsManager = mainActivity.adsManager;
                MainActivity$$ExternalSyntheticLambda49 onReward = new MainActivity$$ExternalSyntheticLambda49(mainActivity, screenCallback, 0);
                AdmobAds ads = (AdmobAds) adsManager.currentAds;
                zzcdj rewardedAd = ads.rewardedAdUnit;
                if (rewardedAd == null) {
                    // no ad ready: refresh the screen state and request one
                    AdsManager$adsListener$1 adsListener = ads.adsListener;
                    if (adsListener != null) {
                        adsListener.onRewardedStateChanged();
                    }
                    ads.loadRewarded$app();
                } else {
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        zzcda remoteAd = rewardedAd.zzb_2;
                        if (remoteAd != null) {
                            remoteAd.zzo(true);
                        }
                    } catch (RemoteException e) {
                        zzo.zzl("#007 Could not call remote method.", e);
                    }
                    // This is set before show(), so it is already in place when the ad starts.
                    rewardedAd.zzd.zza = new zzd(ads, 2);
                    rewardedAd.show(mainActivity,
                        new OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0(6, onReward));
                }
            }
            case 1 -> {
                AlertDialog dialog = (AlertDialog) this.second;
                Runnable purchase = (Runnable) this.first;
                // The dialog closes before the purchase runs.
                dialog.dismiss();
                purchase.run();
            }
            default -> {
                // Any classId other than 0 or 1 lands here.
                SponsorScreen sponsorScreen = (SponsorScreen) first;
                String productId = (String) second;
                sponsorScreen.openPlaySubscriptions(productId);
            }
        }
    }

    /**
     * The caller must pass a screen and an obj whose types match the casts for the chosen classId.
     */
    public CoffeeOfferClickListener(Screen screen, Object obj, int classId) {
        this.classId = classId;
        this.first = screen;
        this.second = obj;
    }
}
