/*
 * Forwards a rewarded-ad state change to every screen on the activity's ScreenHost stack, reaching
 * the activity through the manager's current AdmobAds.
 */
package org.privetro.ads;

import java.util.Iterator;

import org.privetro.MainActivity;
import org.privetro.screen.Screen;
import org.privetro.screen.ScreenHost;

/**
 * Tells the screens of the AdsManager's activity that the rewarded ad came or went.
 */
public final class RewardedStateListener {
    public final AdsManager manager;

    public RewardedStateListener(AdsManager manager) {
        this.manager = manager;
    }

    public void onRewardedStateChanged() {
        // The cast assumes currentAds already holds an AdmobAds, as AdsManager.initialize sets it.
        MainActivity mainActivity = ((AdmobAds) this.manager.currentAds).activity;
        // A finishing activity's screens are not told, and a null screenHost also means no screen
        // is told.
        if (mainActivity.isFinishing()) {
            return;
        }
        ScreenHost screenHost = mainActivity.screenHost;
        if (screenHost != null) {
            Iterator<Screen> it = screenHost.stack.iterator();
            while (it.hasNext()) {
                it.next().onRewardedStateChanged();
            }
        }
    }
}
