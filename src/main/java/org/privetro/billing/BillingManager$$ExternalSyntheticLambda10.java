package org.privetro.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.datatransport.runtime.AutoValue_TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard$CriticalSection;
import com.google.android.gms.internal.consent_sdk.zzw;

import java.util.HashSet;

import org.privetro.screen.ScreenHost;

/**
 * Response callback for acknowledge and consume calls. f$2 is the number of the attempt that just
 * finished, starting at 0.
 */
public final class BillingManager$$ExternalSyntheticLambda10 implements SynchronizationGuard$CriticalSection {
    public final Object f$0;
    public final Object f$1;
    public final int f$2;

    public BillingManager$$ExternalSyntheticLambda10(int count, Object receiver, Object argument) {
        this.f$0 = receiver;
        this.f$1 = argument;
        this.f$2 = count;
    }

    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        BillingManager billingManager = (BillingManager) this.f$0;
        Purchase purchase = (Purchase) this.f$1;
        HashSet hashSet = billingManager.purchaseAcknowledgeInProcess;
        // Code 0 ends the attempt and clears the in-process mark.
        if (billingResult.zza == 0) {
            hashSet.remove(purchase);
            return;
        }
        int i = this.f$2;
        if (i < 4) {
            // Waits (1 << i) * 2000 ms: 2, 4, 8 and 16 seconds for attempts 0 to 3. A failure on
            // attempt 4 clears the mark, so there are at most five calls.
            BillingManager.handler.postDelayed(new BillingManager$$ExternalSyntheticLambda12(billingManager, purchase, i, 0), (1L << i) * 2000L);
        } else {
            hashSet.remove(purchase);
        }
    }

    public void onConsumeResponse(BillingResult billingResult) {
        BillingManager billingManager = (BillingManager) this.f$0;
        Purchase purchase = (Purchase) this.f$1;
        HashSet hashSet = billingManager.purchaseConsumptionInProcess;
        if (billingResult.zza == 0) {
            hashSet.remove(purchase);
            return;
        }
        int i = this.f$2;
        if (i < 4) {
            BillingManager.handler.postDelayed(new BillingManager$$ExternalSyntheticLambda12(billingManager, purchase, i, 1), (1L << i) * 2000L);
        } else {
            hashSet.remove(purchase);
        }
    }

    @Override
    public Object execute() {
        // Here the same fields hold other types, and the count passed on is one higher.
        zzw holder = (zzw) this.f$0;
        AutoValue_TransportContext transportContext = (AutoValue_TransportContext) this.f$1;
        ((ScreenHost) holder.zze).schedule(transportContext, this.f$2 + 1, false);
        return null;
    }
}
