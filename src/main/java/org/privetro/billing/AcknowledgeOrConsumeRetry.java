/*
 * Runs after the delay that AcknowledgeOrConsumeListener posts on BillingManager.handler. It hands
 * the purchase back to BillingManager with the next attempt number, and the listener made for that
 * call decides whether to retry again.
 */
package org.privetro.billing;

import com.android.billingclient.api.Purchase;

/**
 * Delayed retry. classId 0 re-acknowledges and any other value re-consumes, with the count one
 * higher than the failed attempt.
 */
public final class AcknowledgeOrConsumeRetry implements Runnable {
    public final int classId;
    public final BillingManager billingManager;
    public final Purchase purchase;
    public final int retryCount;

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                // retryCount is the attempt that failed, so a failure on attempt 2 comes back here
                // as attempt 3.
                this.billingManager.acknowledgePurchaseWithRetry(this.purchase, this.retryCount + 1);
                return;
            default:
                this.billingManager.consumePurchaseWithRetry(this.purchase, this.retryCount + 1);
                return;
        }
    }

    public AcknowledgeOrConsumeRetry(BillingManager billingManager, Purchase purchase, int retryCount, int classId) {
        this.classId = classId;
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.retryCount = retryCount;
    }
}
