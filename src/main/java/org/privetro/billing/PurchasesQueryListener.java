/*
 * Receives the answers to the two owned-purchase queries started by queryPurchases; classId 1
 * marks the in-app answer and any other value the subscription answer. Each branch sets its
 * completion flag before checking the response code, so a failed query still counts as done for
 * the summary in processPurchases. Successful lists go through processPurchases with
 * isInitialPurchase false. After that, the subscription branch derives the sponsor tier from the
 * verified purchases and posts it to the activity's UI thread.
 */
package org.privetro.billing;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.privetro.AdsListener;
import org.privetro.MainActivity;
import org.privetro.Prefs;

public final class PurchasesQueryListener implements PurchasesResponseListener {
    public final int classId;
    public final BillingManager billingManager;

    public PurchasesQueryListener(BillingManager billingManager, int classId) {
        this.classId = classId;
        this.billingManager = billingManager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        switch (this.classId) {
            case 1:
                // Set even on failure, so a failed in-app query does not block the summary that
                // runs once both flags are true.
                billingManager.requestInAppCompleted = true;
                if (billingResult.getResponseCode() != 0) {
                    Log.e("BillingManager", "Problem getting purchases: " + billingResult.getDebugMessage());
                } else {
                    billingManager.processPurchases(list, false);
                }
                return;
            default:
                billingManager.requestSubsCompleted = true;
                if (billingResult.getResponseCode() != 0) {
                    Log.e("BillingManager", "Problem getting subscriptions: " + billingResult.getDebugMessage());
                } else {
                    // The in-app branch has already run processPurchases if it answered first, so
                    // purchases can hold verified entries from both queries when the tier is
                    // computed.
                    billingManager.processPurchases(list, false);
                    // The tier is posted even when null, unlike in onPurchasesUpdated.
                    // Only purchases that passed the signature check (stored by processPurchases) count.
                    List<Purchase> verified = new ArrayList<>(list);
                    verified.retainAll(billingManager.purchases);
                    String sponsorTier = Security.findSponsorTier(verified);
                    // The debug flag suppresses the post, and so does a listener nulled by destroy
                    // or a finishing activity.
                    if (!Prefs.instance.isDebugPurchases) {
                        AdsListener billingListener = billingManager.listener;
                        if (billingListener != null) {
                            MainActivity hostActivity = billingManager.activity;
                            if (!hostActivity.isFinishing()) {
                                hostActivity.runOnUiThread(() -> hostActivity.applySponsorTier(sponsorTier));
                            }
                        }
                    }
                }
                return;
        }
    }
}
