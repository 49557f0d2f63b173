/*
 * Answers a purchases query by finding an owned purchase whose product id contains
 * oldProductMatch, then launches a billing flow that replaces that subscription with the products
 * in productParamsList. The constructor fixes the manager, the match text, the new products and
 * the host activity, and the query's answer drives the rest. A failed query, or a list with no
 * match, tells the manager's listener that purchases are unavailable, when a listener is set.
 */
package org.privetro.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.privetro.AdsListener;

/**
 * Purchases-query answer used to replace an owned product with the products in
 * productParamsList. Nothing happens unless the client is ready and initialized.
 */
public final class SubscriptionChangeListener implements PurchasesResponseListener {
    public final BillingManager billingManager;
    public final String oldProductMatch;
    public final ArrayList productParamsList;
    public final Activity activity;

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // If the client is not ready or not initialized, the answer is dropped and the listener is
        // not told.
        if (billingManager.billingClient.isReady() && billingManager.isBillingInitialized) {
            // Any response code other than 0 (OK) counts as a failed query, and the list is not
            // read.
            if (billingResult.getResponseCode() != 0) {
                Log.e("BillingManager", "Problem getting purchases: " + billingResult.getDebugMessage());
                AdsListener billingListener = billingManager.listener;
                if (billingListener != null) {
                    billingListener.onPurchasesUnavailable();
                    return;
                }
                return;
            }

            // The last purchase containing the requested product is the one being replaced
            Iterator it = list.iterator();
            // Stays null on an empty list or when nothing matches. A later match overwrites an
            // earlier one.
            Purchase purchase = null;
            while (it.hasNext()) {
                Purchase candidate = (Purchase) it.next();
                List<String> products = candidate.getProducts();
                int size = products.size();
                int index = 0;
                while (index < size) {
                    Object product = products.get(index);
                    index++;
                    // This is a substring test. For example, oldProductMatch "support_sub" matches
                    // every tier id.
                    if (((String) product).contains(this.oldProductMatch)) {
                        purchase = candidate;
                        // Leaves only the inner loop, so later purchases are still checked.
                        break;
                    }
                }
            }

            if (purchase == null) {
                AdsListener billingListener = billingManager.listener;
                if (billingListener != null) {
                    billingListener.onPurchasesUnavailable();
                    return;
                }
                return;
            }

            // This token names the subscription that the new flow replaces.
            String purchaseToken = purchase.getPurchaseToken();
            // Replacement mode 5 charges the full price of the new tier at once.
            BillingFlowParams.SubscriptionUpdateParams replacementParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(purchaseToken)
                    .setSubscriptionReplacementMode(5)
                    .build();
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(this.productParamsList)
                    .setSubscriptionUpdateParams(replacementParams)
                    .build();
            // The activity hosts the purchase screen. The outcome arrives through the client's
            // purchases listener, not here.
            billingManager.billingClient.launchBillingFlow(this.activity, billingFlowParams);
        }
    }

    public SubscriptionChangeListener(BillingManager billingManager, String oldProductMatch, ArrayList productParamsList, Activity activity) {
        this.billingManager = billingManager;
        this.oldProductMatch = oldProductMatch;
        this.productParamsList = productParamsList;
        this.activity = activity;
    }
}
