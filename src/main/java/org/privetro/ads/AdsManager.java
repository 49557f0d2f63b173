package org.privetro.ads;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.browser.customtabs.CustomTabsClient$2;
import androidx.browser.customtabs.CustomTabsIntent$Api23Impl;
import androidx.browser.customtabs.CustomTabsIntent$Api24Impl;
import androidx.browser.customtabs.CustomTabsIntent$Api34Impl;
import androidx.collection.internal.Lock;
import androidx.emoji2.text.MetadataRepo;

import com.google.android.gms.internal.ads.zzaab;
import com.google.android.gms.internal.ads.zzaak;
import com.google.android.gms.internal.ads.zzaaq;
import com.google.android.gms.internal.ads.zzaat;
import com.google.android.gms.internal.ads.zzabc;
import com.google.android.gms.internal.ads.zzacp;
import com.google.android.gms.internal.ads.zzagk;
import com.google.android.gms.internal.ads.zzahk;
import com.google.android.gms.internal.ads.zzaht;
import com.google.android.gms.internal.ads.zzanx;
import com.google.android.gms.internal.ads.zzaoc;
import com.google.android.gms.internal.ads.zzatb;
import com.google.android.gms.internal.ads.zzaub;
import com.google.android.gms.internal.ads.zzbg;
import com.google.android.gms.internal.ads.zzcj;
import com.google.android.gms.internal.ads.zzgxg;
import com.google.android.gms.internal.ads.zzgxk;
import com.google.android.gms.internal.ads.zzgxm;
import com.google.android.gms.internal.ads.zztb;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.privetro.ActionsMenu$1;

/**
 * The role depends on the constructor, which fills the four Object fields with different types.
 * Each method casts those fields, so it only works on an instance built by the matching
 * constructor.
 */
public final class AdsManager {
    public Object currentAds;
    public boolean isInterstitialShowed;
    public Object listener;
    public Object runAfterInterstitial;

    public AdsManager(int i) {
    }

    /**
     * With no audio manager, or with bool true, every field stays null or false and no spatializer
     * listener is registered.
     */
    public AdsManager(Context context, Runnable runnable, Boolean bool) {
        AudioManager audioManager;
        if (context == null) {
            audioManager = null;
        } else {
            audioManager = zzcj.zza(context);
        }
        if (audioManager != null) {
            if (bool != null && bool.booleanValue()) {
                this.listener = null;
                this.isInterstitialShowed = false;
                this.currentAds = null;
                this.runAfterInterstitial = null;
                return;
            }
            Spatializer spatializer = audioManager.getSpatializer();
            this.listener = spatializer;
            this.isInterstitialShowed = spatializer.getImmersiveAudioLevel() != 0;
            // Throws NullPointerException when built on a thread without a Looper. Spatializer
            // callbacks are posted to this thread's handler.
            this.currentAds = new Handler(Objects.requireNonNull(Looper.myLooper()));
            zzacp stateListener = new zzacp(this, runnable);
            this.runAfterInterstitial = stateListener;
            spatializer.addOnSpatializerStateChangedListener(new zztb((Handler) this.currentAds, 1), stateListener);
            return;
        }
        this.listener = null;
        this.isInterstitialShowed = false;
        this.currentAds = null;
        this.runAfterInterstitial = null;
    }

    public AdsManager(Object listener, zzatb currentAds) {
        this.isInterstitialShowed = false;
        this.listener = listener;
        this.currentAds = currentAds;
        this.runAfterInterstitial = null;
    }

    public AdsManager(zzagk listener, zzanx currentAds) {
        this.listener = listener;
        this.currentAds = currentAds;
        this.runAfterInterstitial = new SparseArray();
    }

    public AdsManager(zzaub runAfterInterstitial) {
        this.isInterstitialShowed = false;
        this.listener = null;
        this.currentAds = null;
        this.runAfterInterstitial = runAfterInterstitial;
    }

    /**
     * Custom-tabs builder form: listener holds the VIEW intent and isInterstitialShowed is the
     * instant-apps flag, true by default.
     */
    public AdsManager() {
        this.listener = new Intent("android.intent.action.VIEW");
        this.currentAds = new Lock(2);
        this.isInterstitialShowed = true;
    }

    public AdsManager(MetadataRepo metadataRepo) {
        this.listener = new Intent("android.intent.action.VIEW");
        this.currentAds = new Lock(2);
        this.isInterstitialShowed = true;
        if (metadataRepo != null) {
            ((Intent) this.listener).setPackage(((ComponentName) metadataRepo.mTypeface).getPackageName());
            CustomTabsClient$2 callback = (CustomTabsClient$2) metadataRepo.mRootNode;
            Bundle bundle = new Bundle();
            bundle.putBinder("android.support.customtabs.extra.SESSION", callback);
            ((Intent) this.listener).putExtras(bundle);
        }
    }

    public void initialize(android.app.Activity activity) {
    }

    public void showInterstitial(android.app.Activity activity, Runnable after) {
    }

    public ActionsMenu$1 build() {
        Bundle bundle;
        Intent intent = (Intent) this.listener;
        // The session extra is always present, as a null binder when no session was given.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle sessionBundle = new Bundle();
            sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(sessionBundle);
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", this.isInterstitialShowed);
        Lock lock = (Lock) this.currentAds;
        lock.getClass();
        intent.putExtras(new Bundle());
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
        if (Build.VERSION.SDK_INT >= 24) {
            String defaultLocale = CustomTabsIntent$Api24Impl.getDefaultLocale();
            if (!TextUtils.isEmpty(defaultLocale)) {
                if (intent.hasExtra("com.android.browser.headers")) {
                    bundle = intent.getBundleExtra("com.android.browser.headers");
                } else {
                    bundle = new Bundle();
                }
                // An Accept-Language header already on the intent is kept; the default locale only
                // fills a missing one.
                if (!bundle.containsKey("Accept-Language")) {
                    bundle.putString("Accept-Language", defaultLocale);
                    intent.putExtra("com.android.browser.headers", bundle);
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 34) {
            Object options = this.runAfterInterstitial;
            // On API 34+ the options are created once and cached in runAfterInterstitial, so later
            // build calls reuse them. Below 34 they stay null unless set elsewhere, giving a null
            // options bundle.
            if (options == null) {
                options = CustomTabsIntent$Api23Impl.makeBasicActivityOptions();
                this.runAfterInterstitial = options;
            }
            CustomTabsIntent$Api34Impl.setShareIdentityEnabled((ActivityOptions) options, false);
        }
        Object currentOptions = this.runAfterInterstitial;
        Bundle optionsBundle = currentOptions != null ? ((ActivityOptions) currentOptions).toBundle() : null;
        return new ActionsMenu$1(intent, optionsBundle, 2, false);
    }

    @Override // com.google.android.gms.internal.ads.zzaat
    public final List zza(int i, zzbg group, int[] support) {
        zzaak selectionContext = new zzaak((zzabc) this.listener, (zzaaq) this.currentAds);
        int rendererSupport = ((int[]) this.runAfterInterstitial)[i];
        zzgxk sharedList = zzgxm.zza;
        zzcj.zzb("initialCapacity", 4);
        Object[] items = new Object[4];
        int index = 0;
        int count = 0;
        while (index < group.zza) {
            zzaaq params = (zzaaq) this.currentAds;
            boolean interstitialShowed = this.isInterstitialShowed;
            zzaab item = new zzaab(i, group, index, params, support[index], interstitialShowed, selectionContext);
            int length = items.length;
            int newCount = count + 1;
            // Items start at capacity 4; adding the fifth item is the first point where zze can
            // return a larger size and force a copy.
            int newCapacity = zzgxg.zze(length, newCount);
            if (newCapacity > length) {
                items = Arrays.copyOf(items, newCapacity);
            }
            items[count] = item;
            index++;
            count = newCount;
        }
        return zzgxm.zzt(count, items);
    }

    @Override // com.google.android.gms.internal.ads.zzagk
    public final zzaht zzs(int id, int type) {
        zzagk delegate = (zzagk) this.listener;
        if (type != 3 && type != 5) {
            this.isInterstitialShowed = true;
        }
        if (type != 3) {
            return delegate.zzs(id, type);
        }
        SparseArray outputs = (SparseArray) this.runAfterInterstitial;
        zzaoc existing = (zzaoc) outputs.get(id);
        if (existing == null) {
            zzaoc created = new zzaoc(delegate.zzs(id, 3), (zzanx) this.currentAds);
            outputs.put(id, created);
            return created;
        }
        return existing;
    }

    @Override // com.google.android.gms.internal.ads.zzagk
    public final void zzv() {
        ((zzagk) this.listener).zzv();
        // Only after the delegate's zzv, and only if some type other than 3 or 5 was requested, is
        // every cached wrapper marked with zzi.
        if (this.isInterstitialShowed) {
            int i = 0;
            while (true) {
                SparseArray outputs = (SparseArray) this.runAfterInterstitial;
                if (i < outputs.size()) {
                    ((zzaoc) outputs.valueAt(i)).zzi = true;
                    i++;
                } else {
                    return;
                }
            }
        }
    }

    @Override // com.google.android.gms.internal.ads.zzagk
    public final void zzw(zzahk value) {
        ((zzagk) this.listener).zzw(value);
    }
}
