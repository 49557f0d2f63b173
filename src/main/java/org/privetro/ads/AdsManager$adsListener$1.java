package org.privetro.ads;

import java.util.ArrayDeque;
import java.util.Iterator;

import org.privetro.MainActivity;
import org.privetro.screen.Screen;
import org.privetro.screen.ScreenHost;

/**
 * Tells the screens of the AdsManager's activity that the rewarded ad came or went.
 */
public final class AdsManager$adsListener$1 {
    public final /* synthetic */ Object owner;

    public AdsManager$adsListener$1(AdsManager manager) {
        this.owner = manager;
    }

    public void onRewardedStateChanged() {
        MainActivity mainActivity = ((AdmobAds) ((AdsManager) this.owner).currentAds).activity;
        // A finishing activity gets no notifications.
        if (mainActivity.isFinishing()) {
            return;
        }
        ScreenHost screenHost = mainActivity.screenHost;
        if (screenHost != null) {
            // Every screen on the stack is notified, not only the top one.
            Iterator it = ((ArrayDeque) screenHost.stack).iterator();
            while (it.hasNext()) {
                ((Screen) it.next()).onRewardedStateChanged();
            }
        }
    }
}
