package org.privetro.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.AbsActionBarView$VisibilityAnimListener;
import androidx.core.view.DifferentialMotionFlingController$$ExternalSyntheticLambda0;
import androidx.webkit.WebMessageCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.privetro.ActionsMenu$1;
import org.privetro.MainActivity$5;
import org.privetro.ads.AdsManager;

/**
 * Purchases-query answer used to replace an owned product with the products in f$2. Nothing
 * happens unless the client is ready and initialized.
 */
public final class BillingManager$$ExternalSyntheticLambda15 implements PurchasesResponseListener {
    public final BillingManager f$0;
    public final String f$1;
    public final ArrayList f$2;
    public final Activity f$3;

    @Override // com.android.billingclient.api.PurchasesResponseListener
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        BillingManager billingManager = this.f$0;
        if (billingManager.billingClient.zzby() && billingManager.isBillingInitialized) {
            if (billingResult.zza != 0) {
                Log.e("BillingManager", "Problem getting purchases: " + billingResult.zzc_2);
                MainActivity$5 billingListener = billingManager.listener;
                if (billingListener != null) {
                    billingListener.onPurchasesUnavailable();
                    return;
                }
                return;
            }

            // The last purchase containing the requested product is the one being replaced
            Iterator it = list.iterator();
            Purchase purchase = null;
            while (it.hasNext()) {
                Purchase candidate = (Purchase) it.next();
                ArrayList products = candidate.zza();
                int size = products.size();
                int index = 0;
                while (index < size) {
                    Object product = products.get(index);
                    index++;
                    // This is a substring test. For example, f$1 "support_sub" matches every tier
                    // id.
                    if (((String) product).contains(this.f$1)) {
                        purchase = candidate;
                        break;
                    }
                }
            }

            if (purchase == null) {
                MainActivity$5 billingListener2 = billingManager.listener;
                if (billingListener2 != null) {
                    billingListener2.onPurchasesUnavailable();
                    return;
                }
                return;
            }

            String purchaseToken = purchase.getPurchaseToken();
            // The external transaction id is always null. So the first check never fires, and an
            // empty token fails the second one with no flow started.
            boolean hasOldPurchase = !(TextUtils.isEmpty(purchaseToken) && TextUtils.isEmpty(null));
            boolean noExternalTransaction = TextUtils.isEmpty(null);
            if (hasOldPurchase && !noExternalTransaction) {
                DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                return;
            }
            if (!hasOldPurchase && noExternalTransaction) {
                DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                return;
            }

            WebMessageCompat webMessageCompat = new WebMessageCompat();
            webMessageCompat.mString = purchaseToken;
            webMessageCompat.mType = 5;

            ActionsMenu$1 flowParamsBuilder = new ActionsMenu$1(10);
            AbsActionBarView$VisibilityAnimListener defaultUpdateParams = new AbsActionBarView$VisibilityAnimListener();
            defaultUpdateParams.mFinalVisibility = 0;
            defaultUpdateParams.mCanceled = true;
            flowParamsBuilder.this$0 = defaultUpdateParams;
            // The default update params set here are replaced below by params carrying the old
            // purchase token.
            flowParamsBuilder.val$dialog = new ArrayList<>(this.f$2);

            AbsActionBarView$VisibilityAnimListener replacementParams = new AbsActionBarView$VisibilityAnimListener();
            replacementParams.this$0 = webMessageCompat.mString;
            replacementParams.mFinalVisibility = webMessageCompat.mType;
            flowParamsBuilder.this$0 = replacementParams;

            AdsManager billingFlowParams = flowParamsBuilder.build();
            billingManager.billingClient.launchBillingFlow(this.f$3, billingFlowParams);
        }
    }

    public BillingManager$$ExternalSyntheticLambda15(BillingManager billingManager, String str, ArrayList arrayList, Activity activity) {
        this.f$0 = billingManager;
        this.f$1 = str;
        this.f$2 = arrayList;
        this.f$3 = activity;
    }
}
