package org.privetro.ads;

import android.content.Context;

import com.google.android.gms.dynamite.zzf;
import com.google.android.gms.internal.consent_sdk.zzj;
import com.google.android.gms.internal.consent_sdk.zztg;
import com.google.android.gms.internal.consent_sdk.zzw;

import java.util.ArrayDeque;
import java.util.Iterator;

import org.privetro.MainActivity;
import org.privetro.MainActivity$5;
import org.privetro.screen.Screen;
import org.privetro.screen.ScreenHost;

/**
 * owner is an AdsManager or a consent client, depending on the constructor. onRewardedStateChanged
 * needs the AdsManager form, with a MainActivity$5 listener.
 */
public final class AdsManager$adsListener$1 {
    public static final zzf Companion = new zzf(12);
    public static volatile AdsManager$adsListener$1 instance;
    public final /* synthetic */ Object owner;

    public AdsManager$adsListener$1(AdsManager manager) {
        this.owner = manager;
    }

    public void onRewardedStateChanged() {
        MainActivity mainActivity = ((MainActivity$5) ((AdsManager) this.owner).listener).mainActivity;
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

    public AdsManager$adsListener$1(Context context) {
        zzj consentClient = (zzj) ((zztg) zzw.zza(context).zzi).zzb();
        // Throws NullPointerException at once if no consent client was returned.
        consentClient.getClass();
        this.owner = consentClient;
    }
}
