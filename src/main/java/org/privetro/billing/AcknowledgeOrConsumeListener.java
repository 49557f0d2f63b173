package org.privetro.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

import java.util.HashSet;

/**
 * Response callback for acknowledge and consume calls. attempt is the number of the attempt that
 * just finished, starting at 0.
 */
public final class AcknowledgeOrConsumeListener implements AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    public final BillingManager billingManager;
    public final Purchase purchase;
    public final int attempt;

    public AcknowledgeOrConsumeListener(int attempt, BillingManager billingManager, Purchase purchase) {
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.attempt = attempt;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        HashSet inProcess = billingManager.purchaseAcknowledgeInProcess;
        // Code 0 ends the attempt and clears the in-process mark.
        if (billingResult.getResponseCode() == 0) {
            inProcess.remove(purchase);
            return;
        }
        if (attempt < 4) {
            // Waits (1 << attempt) * 2000 ms: 2, 4, 8 and 16 seconds for attempts 0 to 3. A failure
            // on attempt 4 clears the mark, so there are at most five calls.
            BillingManager.handler.postDelayed(new AcknowledgeOrConsumeRetry(billingManager, purchase, attempt, 0), (1L << attempt) * 2000L);
        } else {
            inProcess.remove(purchase);
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        HashSet inProcess = billingManager.purchaseConsumptionInProcess;
        if (billingResult.getResponseCode() == 0) {
            inProcess.remove(purchase);
            return;
        }
        if (attempt < 4) {
            BillingManager.handler.postDelayed(new AcknowledgeOrConsumeRetry(billingManager, purchase, attempt, 1), (1L << attempt) * 2000L);
        } else {
            inProcess.remove(purchase);
        }
    }
}
