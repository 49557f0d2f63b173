package org.privetro.billing;

import com.android.billingclient.api.Purchase;

/**
 * Delayed retry. classId 0 re-acknowledges and any other value re-consumes, with the count one
 * higher than the failed attempt.
 */
public final class AcknowledgeOrConsumeRetry implements Runnable {
    public final int $r8$classId;
    public final BillingManager f$0;
    public final Purchase f$1;
    public final int f$2;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                this.f$0.acknowledgePurchaseWithRetry(this.f$1, this.f$2 + 1);
                return;
            default:
                this.f$0.consumePurchaseWithRetry(this.f$1, this.f$2 + 1);
                return;
        }
    }

    public AcknowledgeOrConsumeRetry(BillingManager billingManager, Purchase purchase, int retryCount, int classId) {
        this.$r8$classId = classId;
        this.f$0 = billingManager;
        this.f$1 = purchase;
        this.f$2 = retryCount;
    }
}
