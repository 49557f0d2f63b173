package org.privetro.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import androidx.appcompat.view.menu.CascadingMenuPopup;
import androidx.appcompat.view.menu.CascadingMenuPopup$CascadingMenuInfo;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.OpReorderer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nonagon.signalgeneration.zzq;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.internal.ads.zzbtd;
import com.google.android.gms.internal.ads.zzcdj;
import com.google.android.gms.internal.ads.zzcdu;
import com.google.android.gms.internal.ads.zzeae;
import com.google.android.gms.internal.ads.zzeeb;
import com.google.android.gms.internal.ads.zzhos;
import com.google.android.gms.internal.ads.zzqr;
import com.google.android.play.core.hsdp.protocol.zzf;
import com.google.android.play.core.hsdp.protocol.zzh;
import com.google.android.play.core.hsdp.service.zzai;

import java.util.ArrayDeque;
import java.util.HashMap;

import kotlin.text.CharsKt;

import org.privetro.adapter.ProjectsAdapter$ProjectHolder;

/**
 * One Runnable class serving several unrelated tasks. $r8$classId picks the branch in run(), and
 * the four Object fields hold that branch's arguments.
 */
public final class PreviewThread$1 implements Runnable {
    public final int $r8$classId;
    public final Object val$target;
    public final Object val$filePath;
    public final Object val$bitmap;
    public final Object this$0;

    /**
     * Stores arguments in the order this$0, val$target, val$filePath, val$bitmap.
     */
    public PreviewThread$1(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.$r8$classId = i;
        this.this$0 = obj;
        this.val$target = obj2;
        this.val$filePath = obj3;
        this.val$bitmap = obj4;
    }

    @Override
    public final void run() {
        String filePath;
        // Each case casts the fields to the types its branch expects. A classId that does not
        // match the constructor arguments throws ClassCastException.
        switch ($r8$classId) {
            case 0:
                PreviewThread thread = (PreviewThread) this$0;
                String filePath1 = (String) thread.mRequestMap.get(val$target);
                // Delivers only if the target still asks for this same path and a listener is set.
                // Otherwise the bitmap is dropped and the map entry kept, so a holder rebound to
                // another project never shows a stale preview.
                if (filePath1 != null && filePath1.equals((String) val$filePath) && thread.mPreviewThreadListener != null) {
                    // Removing the entry ends the request. A later message for this target then
                    // finds no path and does nothing.
                    thread.mRequestMap.remove(val$target);
                    ProjectsAdapter$ProjectHolder hold = (ProjectsAdapter$ProjectHolder) val$target;
                    hold.ivPreview.setImageBitmap((Bitmap) val$bitmap);
                    return;
                }
                return;
            case 1:
                OpReorderer opReorderer = (OpReorderer) this$0;
                CascadingMenuPopup cascadingMenuPopup = (CascadingMenuPopup) opReorderer.mCallback;
                MenuItemImpl menuItemImpl = (MenuItemImpl) val$filePath;
                CascadingMenuPopup$CascadingMenuInfo cascadingMenuInfo = (CascadingMenuPopup$CascadingMenuInfo) val$target;
                if (cascadingMenuInfo != null) {
                    // mShouldCloseImmediately is raised only around close(false) and cleared right
                    // after.
                    cascadingMenuPopup.mShouldCloseImmediately = true;
                    cascadingMenuInfo.menu.close(false);
                    cascadingMenuPopup.mShouldCloseImmediately = false;
                }
                // Only an enabled item with a submenu is acted on; any other item does nothing.
                if (menuItemImpl.isEnabled() && menuItemImpl.hasSubMenu()) {
                    ((MenuBuilder) val$bitmap).performItemAction(menuItemImpl, null, 4);
                    return;
                }
                return;
            case 2:
                zzeeb loadCallback = (zzeeb) this$0;
                AdRequest adRequest = (AdRequest) val$bitmap;
                Context context = (Context) val$target;
                String adUnitId = (String) val$filePath;
                try {
                    new zzhos(context, adUnitId, adRequest.zza, loadCallback).zza();
                    return;
                } catch (IllegalStateException e) {
                    zzqr.zza(context).zzh("AppOpenAd.load", e);
                    return;
                }
            case 3:
                RewardedAdLoadCallback rewardedAdLoadCallback = (RewardedAdLoadCallback) this$0;
                AdRequest adRequest2 = (AdRequest) val$bitmap;
                Context context2 = (Context) val$target;
                String adUnitId2 = (String) val$filePath;
                try {
                    new zzbtd(context2, adUnitId2).zza(adRequest2.zza, rewardedAdLoadCallback);
                    return;
                } catch (IllegalStateException e) {
                    zzqr.zza(context2).zzh("InterstitialAd.load", e);
                    return;
                }
            case 4:
                zzq signalGeneration = (zzq) val$target;
                zzeae signalRequest = (zzeae) val$filePath;
                ArrayDeque arrayDeque = (ArrayDeque) val$bitmap;
                ArrayDeque arrayDeque2 = (ArrayDeque) this$0;
                // val$bitmap is passed with "to" before this$0 with "of", and the calls run in
                // that order.
                signalGeneration.zzk(signalRequest, arrayDeque, "to");
                signalGeneration.zzk(signalRequest, arrayDeque2, "of");
                return;
            case 5:
                RewardedAdLoadCallback rewardedAdLoadCallback2 = (RewardedAdLoadCallback) this$0;
                AdRequest adRequest3 = (AdRequest) val$bitmap;
                Context context3 = (Context) val$target;
                String adUnitId3 = (String) val$filePath;
                try {
                    new zzcdj(context3, adUnitId3).zza(adRequest3.zza, rewardedAdLoadCallback2);
                    return;
                } catch (IllegalStateException e) {
                    zzqr.zza(context3).zzh("RewardedAd.load", e);
                    return;
                }
            case 6:
                zzeeb loadCallback2 = (zzeeb) this$0;
                AdRequest adRequest4 = (AdRequest) val$bitmap;
                Context context4 = (Context) val$target;
                String adUnitId4 = (String) val$filePath;
                try {
                    new zzcdu(context4, adUnitId4).zza(adRequest4.zza, loadCallback2);
                    return;
                } catch (IllegalStateException e) {
                    zzqr.zza(context4).zzh("RewardedInterstitialAd.load", e);
                    return;
                }
            case 7:
                filePath = (String) val$filePath;
                ((Activity) val$target).startActivityForResult(CharsKt.zza(filePath, (String) val$bitmap, (HashMap) this$0), 0);
                return;
            default:
                zzai client = (zzai) val$target;
                filePath = (String) val$filePath;
                String argument = (String) val$bitmap;
                Bundle bundle = (Bundle) this$0;
                try {
                    zzh service = (zzh) client.zzb.zzk;
                    // Without a connected service the call is skipped silently.
                    if (service != null) {
                        ((zzf) service).zzf(client.zza.getPackageName(), filePath, argument, bundle, client.zzd);
                    }
                    return;
                } catch (DeadObjectException e) {
                    Log.e("HsdpClientImpl", "hsdpService is dead", e);
                    return;
                } catch (RemoteException e) {
                    Log.e("HsdpClientImpl", "Failed to call hsdpService.show", e);
                    return;
                }
        }
    }

    /**
     * The extra boolean only tells this overload apart. Arguments arrive as val$target,
     * val$filePath, val$bitmap, this$0, which differs from the other constructor's order.
     */
    public PreviewThread$1(Object object, Object object2, Object object3, Object object4, int i, boolean z) {
        this.$r8$classId = i;
        this.val$target = object;
        this.val$filePath = object2;
        this.val$bitmap = object3;
        this.this$0 = object4;
    }
}
