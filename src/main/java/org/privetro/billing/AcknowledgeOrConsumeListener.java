package org.privetro.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

import java.util.HashSet;

/**
 * Response callback for acknowledge and consume calls. f$2 is the number of the attempt that just
 * finished, starting at 0.
 */
public final class AcknowledgeOrConsumeListener implements AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    public final Object f$0;
    public final Object f$1;
    public final int f$2;

    public AcknowledgeOrConsumeListener(int count, Object receiver, Object argument) {
        this.f$0 = receiver;
        this.f$1 = argument;
        this.f$2 = count;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        BillingManager billingManager = (BillingManager) this.f$0;
        Purchase purchase = (Purchase) this.f$1;
        HashSet hashSet = billingManager.purchaseAcknowledgeInProcess;
        // Code 0 ends the attempt and clears the in-process mark.
        if (billingResult.getResponseCode() == 0) {
            hashSet.remove(purchase);
            return;
        }
        int i = this.f$2;
        if (i < 4) {
            // Waits (1 << i) * 2000 ms: 2, 4, 8 and 16 seconds for attempts 0 to 3. A failure on
            // attempt 4 clears the mark, so there are at most five calls.
            BillingManager.handler.postDelayed(new AcknowledgeOrConsumeRetry(billingManager, purchase, i, 0), (1L << i) * 2000L);
        } else {
            hashSet.remove(purchase);
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        BillingManager billingManager = (BillingManager) this.f$0;
        Purchase purchase = (Purchase) this.f$1;
        HashSet hashSet = billingManager.purchaseConsumptionInProcess;
        if (billingResult.getResponseCode() == 0) {
            hashSet.remove(purchase);
            return;
        }
        int i = this.f$2;
        if (i < 4) {
            BillingManager.handler.postDelayed(new AcknowledgeOrConsumeRetry(billingManager, purchase, i, 1), (1L << i) * 2000L);
        } else {
            hashSet.remove(purchase);
        }
    }
}
