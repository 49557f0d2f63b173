package org.privetro.billing;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.AbsActionBarView$VisibilityAnimListener;
import androidx.collection.internal.Lock;
import androidx.core.view.DifferentialMotionFlingController$$ExternalSyntheticLambda0;
import androidx.emoji2.text.EmojiCompat$CompatInternal19;
import androidx.fragment.app.Fragment$$ExternalSyntheticLambda19;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams$ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails$OneTimePurchaseOfferDetails;
import com.android.billingclient.api.ProductDetails$PricingPhase;
import com.android.billingclient.api.ProductDetails$SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams$Product;
import com.android.billingclient.api.zzda;
import com.google.android.gms.ads.internal.util.zzq;
import com.google.android.gms.dynamite.zzf;
import com.google.android.gms.internal.play_billing.zzca;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.privetro.ActionsMenu$1;
import org.privetro.ActionsMenu$1$$ExternalSyntheticLambda0;
import org.privetro.MainActivity;
import org.privetro.MainActivity$2$$ExternalSyntheticLambda1;
import org.privetro.MainActivity$5;
import org.privetro.Prefs;
import org.privetro.ads.AdsManager;

import ru.ok.tracer.TracerFeature;
import ru.ok.tracer.base.http.HttpFileBody;

/**
 * Owns the billing client connection, the verified purchases and the display prices keyed by
 * product id. The two in-process sets make sure a purchase has at most one acknowledge or consume
 * call in flight.
 */
public final class BillingManager {
    public com.android.billingclient.api.BillingClient billingClient;
    public org.privetro.AdsListener listener;
    public final ArrayList<Purchase> purchases;
    public final ArrayList<ProductDetails> productDetails;
    /**
     * Retries and reconnects are posted here, so they run on the main thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A purchase stays in this set from the first consume call until it succeeds, the last retry
     * fails, or the client is not ready.
     */
    public final HashSet<Purchase> purchaseConsumptionInProcess;
    /**
     * Same rule as the consumption set, but for acknowledge calls.
     */
    public final HashSet<Purchase> purchaseAcknowledgeInProcess;
    public final HashMap<String, String> productPrices;
    public boolean isBillingInitialized;

    /**
     * Both flags must be true before processPurchases publishes ownership. queryPurchases resets
     * them.
     */
    public boolean requestSubsCompleted = false;
    public boolean requestInAppCompleted = false;
    /**
     * Delay before the next reconnect. It is doubled after each scheduled attempt, with a cap of
     * 900000 ms.
     */
    public long reconnectMilliseconds = 1000L;

    /**
     * Builds the client with this manager as the purchases listener and starts connecting at once.
     */
    public BillingManager(MainActivity activity, org.privetro.AdsListener listener) {
        this.productDetails = new ArrayList<>();
        this.purchases = new ArrayList<>();
        this.purchaseConsumptionInProcess = new HashSet<>();
        this.purchaseAcknowledgeInProcess = new HashSet<>();
        this.productPrices = new HashMap<>();
        this.isBillingInitialized = false;

        this.listener = listener;

        // Fallback prices, shown until updateProductPrices overwrites them with store values.
        productPrices.put("support_sub_tier1", "1.99$");
        productPrices.put("support_sub_tier2", "9.99$");
        productPrices.put("support_sub_tier3", "49.99$");
        productPrices.put("support_sub_tier4", "99.99$");

        productPrices.put("donate_1_5_v2", "1.5$");
        productPrices.put("donate_3_v2", "3$");
        productPrices.put("donate_5_v2", "5$");
        productPrices.put("donate_10_v2", "10$");
        productPrices.put("donate_15_v2", "15$");
        productPrices.put("donate_30_v2", "30$");
        productPrices.put("donate_50_v2", "50$");
        productPrices.put("donate_100_v2", "100$");

        EmojiCompat$CompatInternal19 clientBuilder = new EmojiCompat$CompatInternal19(activity);
        clientBuilder.mProcessor = new Lock(19);
        clientBuilder.mMetadataRepo = this;
        if ((BillingManager) clientBuilder.mMetadataRepo == null) {
            DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1("Please provide a valid listener for purchases updates.");
            throw null;
        }
        if ((Lock) clientBuilder.mProcessor == null) {
            DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1("Pending purchases for one-time products must be supported.");
            throw null;
        }

        BillingManager purchasesListener = (BillingManager) clientBuilder.mMetadataRepo;
        Lock pendingPurchasesParams = (Lock) clientBuilder.mProcessor;
        BillingClientImpl client;
        if (purchasesListener != null) {
            if (clientBuilder.zza()) {
                client = new zzda(pendingPurchasesParams, activity, purchasesListener, clientBuilder);
            } else {
                client = new BillingClientImpl(pendingPurchasesParams, activity, purchasesListener, clientBuilder);
            }
        } else if (clientBuilder.zza()) {
            client = new zzda(pendingPurchasesParams, activity, clientBuilder);
        } else {
            client = new BillingClientImpl(pendingPurchasesParams, activity, clientBuilder);
        }
        this.billingClient = client;

        // A SecurityException here schedules a delayed reconnect instead of failing construction.
        try {
            this.billingClient.startConnection(new HttpFileBody(this));
        } catch (SecurityException e) {
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    /**
     * The caller must already have added the purchase to purchaseAcknowledgeInProcess. retryCount
     * starts at 0 and the response callback decides whether to retry.
     */
    public final void acknowledgePurchaseWithRetry(Purchase purchase, int retryCount) {
        // With no ready client the mark is dropped, so a later processPurchases can try again.
        if (billingClient == null || !billingClient.zzby()) {
            purchaseAcknowledgeInProcess.remove(purchase);
            return;
        }

        String purchaseToken = purchase.getPurchaseToken();
        if (purchaseToken != null) {
            TracerFeature feature = new TracerFeature(2, false);
            feature.name = purchaseToken;

            billingClient.acknowledgePurchase(new BillingManager$$ExternalSyntheticLambda10(retryCount, this, purchase), feature);
        } else {
            DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1("Purchase token must be set");
        }
    }

    /**
     * Same contract as acknowledgePurchaseWithRetry, using the consumption set.
     */
    public final void consumePurchaseWithRetry(Purchase purchase, int retryCount) {
        if (billingClient == null || !billingClient.zzby()) {
            purchaseConsumptionInProcess.remove(purchase);
            return;
        }

        String purchaseToken = purchase.getPurchaseToken();
        if (purchaseToken != null) {
            TracerFeature feature = new TracerFeature(3, false);
            feature.name = purchaseToken;

            billingClient.consumeAsync(new BillingManager$$ExternalSyntheticLambda10(retryCount, this, purchase), feature);
        } else {
            DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1("Purchase token must be set");
        }
    }

    /**
     * Returns the first details whose product id matches, or null. API 24 and newer use a stream;
     * older versions use a plain loop that also skips null entries.
     */
    public final ProductDetails findProductDetailsById(String productId) {
        if (Build.VERSION.SDK_INT >= 24) {
            return (ProductDetails) BillingManager$$ExternalSyntheticApiModelOutline1.m(BillingManager$$ExternalSyntheticApiModelOutline1.m(BillingManager$$ExternalSyntheticApiModelOutline1.m(BillingManager$$ExternalSyntheticApiModelOutline1.m(this.productDetails), new BillingManager$$ExternalSyntheticLambda14(productId))));
        }

        ArrayList<ProductDetails> productDetailsList = this.productDetails;
        int size = productDetailsList.size();
        int index = 0;

        while (index < size) {
            ProductDetails productDetails = productDetailsList.get(index);
            ++index;
            if (productDetails != null && productDetails.zzc.equals(productId)) {
                return productDetails;
            }
        }

        return null;
    }

    /**
     * Only result code 0 is handled. isInitialPurchase is true here, so pending purchases notify
     * the listener.
     */
    public final void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        if (billingResult.zza == 0) {
            processPurchases(purchases, true);

            String sponsorTier = Security.findSponsorTier(purchases);
            // The sponsor tier reaches the UI only when it is non-null and debug purchases are
            // off.
            if (sponsorTier != null && !Prefs.instance.isDebugPurchases) {
                MainActivity$5 billingListener = this.listener;
                if (billingListener != null) {
                    Activity hostActivity = billingListener.this$0;
                    if (!hostActivity.isFinishing()) {
                        hostActivity.runOnUiThread(new ActionsMenu$1$$ExternalSyntheticLambda0(9, billingListener, sponsorTier));
                    }
                }
            }
        }
    }

    /**
     * Verifies each purchase, then either consumes or acknowledges it. Once both queries have
     * finished, it publishes ownership and saves the owned product ids. An empty or null list
     * still runs the publishing step.
     */
    public final void processPurchases(List<Purchase> purchaseList, boolean isInitialPurchase) {
        if (purchaseList != null && !purchaseList.isEmpty()) {
            List<String> CONSUME_PRODUCTS = Arrays.asList(Security.CONSUME_PRODUCTS);
            for (Purchase purchase : purchaseList) {
                int purchaseState;

                // purchaseState 4 takes the pending branch. Any other value, including a missing
                // field that defaults to 1, is treated as complete.
                purchaseState = purchase.zzc.optInt("purchaseState", 1) != 4 ? 1 : 2;
                switch (purchaseState) {
                    case 1:
                        boolean isValidSignature = false;

                        String purchaseData = purchase.zza;
                        String dataSignature = purchase.zzb;

                        // Verification needs non-empty data, key and signature. Otherwise the
                        // purchase is logged and left unverified.
                        if (!TextUtils.isEmpty(purchaseData) && !TextUtils.isEmpty("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyfBarEQst6EIwMV4YDgdreBEVvHTsPkfTimBBv+4nzLL1tv4temk2zdR/QOgXGekO4s58P5f3+LreLOC1fz8/B2IhKWqikrAeJzlSPd0NCaxB5q/JXRAq8EyOBISklasNEvUWH31q94pOaKal0g4MeNEXFwF32e0HK34fzGlQy5DloPbQaoM6GH5t1cStQkSQn+pbSF4BYaWGsCloMSo84ICdZBIwdFA4XKlW7Pyow8Wq6hW17bm+B/7ZBEdc15qPuGFmXPn6JgglHBb0anc08azcOPflGwzVF1U1TuD4f1p/DVCXOHzHXnXM7aZM9JwyHZLtZJJpe5DjYuzCU7WcQIDAQAB") && !TextUtils.isEmpty(dataSignature)) {
                            try {
                                isValidSignature = Security.verify(Security.generatePublicKey(), purchaseData, dataSignature);
                            } catch (IOException e) {
                                Log.e("IABUtil/Security", "Error generating PublicKey from encoded key: " + e.getMessage());
                            }
                        } else {
                            Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
                        }

                        // An unverified purchase is never stored, consumed or acknowledged.
                        if (isValidSignature) {
                            boolean isDonation;
                            ArrayList purchaseProducts = purchase.zza();

                            isDonation = purchaseProducts.contains("donate_1_5_v2") ||
                                purchaseProducts.contains("donate_3_v2") ||
                                purchaseProducts.contains("donate_5_v2") ||
                                purchaseProducts.contains("donate_10_v2") ||
                                purchaseProducts.contains("donate_15_v2") ||
                                purchaseProducts.contains("donate_30_v2") ||
                                purchaseProducts.contains("donate_50_v2") ||
                                purchaseProducts.contains("donate_100_v2");

                            // A v2 donation that is not already being consumed is announced to the
                            // listener instead of stored. Everything else is added to purchases
                            // once.
                            if (isDonation && !this.purchaseConsumptionInProcess.contains(purchase)) {
                                if (this.listener != null) {
                                    MainActivity$5 billingListener = this.listener;
                                    ArrayList purchaseProducts2 = purchase.zza();
                                    Activity hostActivity = billingListener.this$0;

                                    if (!hostActivity.isFinishing()) {
                                        hostActivity.runOnUiThread(new ActionsMenu$1$$ExternalSyntheticLambda0(11, billingListener, purchaseProducts2));
                                    }
                                }
                            } else if (!this.purchases.contains(purchase)) {
                                this.purchases.add(purchase);
                            }

                            // A consumable product followed by a non-consumable one cancels consumption
                            boolean isConsumable = false;
                            ArrayList purchaseProducts3 = purchase.zza();

                            int index = 0;

                            // Example: [consumable A, consumable B] is consumed. [A,
                            // non-consumable X] stops at X and is acknowledged instead. [X, A]
                            // ends on A and is consumed.
                            for (int size = purchaseProducts3.size(); index < size; ++index) {
                                String purchaseProduct = (String) purchaseProducts3.get(index);

                                if (CONSUME_PRODUCTS.contains(purchaseProduct)) {
                                    isConsumable = true;
                                } else if (isConsumable) {
                                    isConsumable = false;
                                    break;
                                }
                            }

                            if (isConsumable) {
                                // The purchase is already being consumed, so the rest of this
                                // purchase is skipped.
                                if (this.purchaseConsumptionInProcess.contains(purchase)) {
                                    continue;
                                }

                                this.purchaseConsumptionInProcess.add(purchase);
                                consumePurchaseWithRetry(purchase, 0);
                            } else {
                                boolean needsAcknowledge;
                                // A missing "acknowledged" field defaults to true, so only an
                                // explicit false starts an acknowledge.
                                if (purchase.zzc.optBoolean("acknowledged", true) || this.purchaseAcknowledgeInProcess.contains(purchase)) {
                                    needsAcknowledge = false;
                                } else {
                                    needsAcknowledge = true;
                                }

                                if (needsAcknowledge) {
                                    this.purchaseAcknowledgeInProcess.add(purchase);
                                    acknowledgePurchaseWithRetry(purchase, 0);
                                }
                            }
                        }
                        break;
                    case 2:
                        // Pending purchases notify only from the purchase flow, never from query
                        // results.
                        if (isInitialPurchase && this.listener != null) {
                            MainActivity$5 billingListener = this.listener;
                            purchase.zza();
                            Activity hostActivity = billingListener.this$0;

                            if (!hostActivity.isFinishing()) {
                                hostActivity.runOnUiThread(new MainActivity$2$$ExternalSyntheticLambda1(billingListener, 0));
                            }
                        }
                }
            }
        }

        // This waits for both the inapp and subs queries, in either order. The second one to
        // finish publishes.
        if (this.requestInAppCompleted && this.requestSubsCompleted && !Prefs.instance.isDebugPurchases) {
            if (this.listener != null) {
                boolean hasSupporterPurchase = false;

                for (Purchase ownedPurchase : this.purchases) {
                    ArrayList purchaseProducts = ownedPurchase.zza();

                    // Only the unsuffixed donate ids and the subscription tiers count here. The
                    // _v2 donation ids are not in this list. The listener gets 2 for a supporter
                    // and 1 otherwise.
                    if (purchaseProducts.contains("donate_1_5") ||
                        purchaseProducts.contains("donate_3") ||
                        purchaseProducts.contains("donate_5") ||
                        purchaseProducts.contains("donate_10") ||
                        purchaseProducts.contains("donate_15") ||
                        purchaseProducts.contains("donate_30") ||
                        purchaseProducts.contains("donate_50") ||
                        purchaseProducts.contains("donate_100") ||
                        purchaseProducts.contains("support_sub_tier1") ||
                        purchaseProducts.contains("support_sub_tier2") ||
                        purchaseProducts.contains("support_sub_tier3") ||
                        purchaseProducts.contains("support_sub_tier4")) {
                        hasSupporterPurchase = true;
                        break;
                    }
                }

                MainActivity$5 billingListener = this.listener;
                Activity hostActivity = billingListener.this$0;
                if (!hostActivity.isFinishing()) {
                    hostActivity.runOnUiThread(new MainActivity$2$$ExternalSyntheticLambda1(billingListener, hasSupporterPurchase ? 2 : 1));
                }
            }

            // Distinct product ids of non-pending stored purchases, in first-seen order.
            ArrayList<String> ownedSkuList = new ArrayList();
            for (Purchase ownedSku : this.purchases) {

                if (ownedSku.zzc.optInt("purchaseState", 1) != 4) {
                    ArrayList products = ownedSku.zza();

                    for (int index = 0; index < products.size(); ++index) {
                        String product = (String) products.get(index);
                        if (!ownedSkuList.contains(product)) {
                            ownedSkuList.add(product);
                        }
                    }
                }
            }

            // The saved list is cleared and stored first, so products no longer owned drop out.
            Prefs prefs = Prefs.instance;
            prefs.boughtProducts.clear();
            prefs.setBoughtProductsToPrefs();

            ArrayList<String> oldBoughtSkuList = Prefs.instance.boughtProducts;
            for (String ownedSku : ownedSkuList) {
                if (oldBoughtSkuList.contains(ownedSku)) {
                    return;
                }

                oldBoughtSkuList.add(ownedSku);
            }

            // Saved once, after all ids are added.
            Prefs.instance.setBoughtProductsToPrefs();
        }

    }

    /**
     * Three requests, because each request must hold a single product type.
     */
    public void queryProductDetails() {
        queryProductDetailsForType("inapp", Arrays.asList(Security.CONSUME_PRODUCTS));
        queryProductDetailsForType("inapp", Arrays.asList(Security.IN_APP_PRODUCTS));
        queryProductDetailsForType("subs", Arrays.asList(Security.SUBSCRIPTIONS_PRODUCTS));
    }

    /**
     * On any validation failure a message is reported and nothing is sent. Results go to
     * productDetailsResponseListener.
     */
    public final void queryProductDetailsForType(String productType, List<String> productIds) {
        if (productIds.isEmpty()) {
            return;
        }

        ArrayList productList = new ArrayList();
        for (String productId : productIds) {
            zzq productBuilder = new zzq();
            productBuilder.zza = productId;
            productBuilder.zzb = productType;

            if ("first_party".equals(productType)) {
                String message = "Serialized doc id must be provided for first party products.";
                DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1(message);
                return;
            }

            if (productBuilder.zza == null) {
                String message = "Product id must be provided.";
                DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1(message);
                return;
            }

            QueryProductDetailsParams$Product product = new QueryProductDetailsParams$Product(productBuilder);
            productList.add(product);
        }

        QueryProductDetailsParams params = new QueryProductDetailsParams();
        if (productList.isEmpty()) {
            DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1("Product list cannot be empty.");
            return;
        }

        HashSet<String> productTypes = new HashSet();
        for (int i = 0; i < productList.size(); i++) {
            QueryProductDetailsParams$Product item = (QueryProductDetailsParams$Product) productList.get(i);
            if (!"play_pass_subs".equals(item.zzb)) {
                productTypes.add(item.zzb);
            }
        }

        // play_pass_subs is left out of the type set, so it may be mixed with one other type.
        if (productTypes.size() > 1) {
            DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1("All products should be of the same product type.");
            return;
        }

        params.zza = zzca.zzj(productList);
        if (params.zza == null) {
            DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1("Product list must be set to a non empty list.");
            return;
        }

        QueryProductDetailsParams query = new QueryProductDetailsParams();
        query.zza = params.zza;
        this.billingClient.queryProductDetailsAsync(query, this.productDetailsResponseListener);
    }

    /**
     * Resets both flags so processPurchases waits for the inapp answer (id 1) and the subs answer
     * (id 2).
     */
    public void queryPurchases() {
        this.requestInAppCompleted = false;
        this.requestSubsCompleted = false;

        TracerFeature feature = new TracerFeature(4, false);
        feature.name = "inapp";
        this.billingClient.queryPurchasesAsync(feature.build(), new BillingManager$$ExternalSyntheticLambda6(this, 1));

        TracerFeature feature2 = new TracerFeature(4, false);
        feature2.name = "subs";
        this.billingClient.queryPurchasesAsync(feature2.build(), new BillingManager$$ExternalSyntheticLambda6(this, 2));
    }

    /**
     * Iterates over a copy of productDetails. Only the known donation and tier ids are priced. A
     * null price keeps the existing entry.
     */
    public final void updateProductPrices() {
        ArrayList<ProductDetails> requestOrderedProductList = new ArrayList<>(this.productDetails);

        for (ProductDetails productDetails : requestOrderedProductList) {
            if (productDetails == null) {
                continue;
            }

            String productId = productDetails.zzc;
            String price;

            switch (productId) {
                case "donate_3_v2":
                case "donate_5_v2":
                case "donate_100_v2":
                case "donate_1_5_v2":
                case "donate_10_v2":
                case "donate_15_v2":
                case "donate_30_v2":
                case "donate_50_v2":
                    ProductDetails$OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                    price = offerDetails != null ? this.priceFormatter.formatPrice(offerDetails.zza, offerDetails.zzb) : null;
                    break;
                case "support_sub_tier1":
                case "support_sub_tier2":
                case "support_sub_tier3":
                case "support_sub_tier4":
                    List subscriptionOfferDetails = productDetails.zzj;
                    price = null;
                    if (subscriptionOfferDetails != null) {
                        ArrayList pricingPhases;
                        // getFirst is used on API 35 and newer and get(0) before that; both read
                        // the first offer.
                        if (Build.VERSION.SDK_INT >= 35) {
                            pricingPhases = ((ProductDetails$SubscriptionOfferDetails) subscriptionOfferDetails.getFirst()).zzd.parts;
                        } else {
                            pricingPhases = ((ProductDetails$SubscriptionOfferDetails) subscriptionOfferDetails.get(0)).zzd.parts;
                        }

                        // The first paid phase defines the displayed price
                        for (Object phase : pricingPhases) {
                            ProductDetails$PricingPhase pricingPhase = (ProductDetails$PricingPhase) phase;
                            if (pricingPhase.zzb > 0L) {
                                // For example, a trial phase of amount 0 is skipped and the next
                                // phase's price is shown.
                                price = this.priceFormatter.formatPrice(pricingPhase.zza, pricingPhase.zzb);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    price = null;
            }

            if (price == null) {
                continue;
            }

            this.productPrices.put(productDetails.zzc, price);
        }
    }

    public final BillingManager$$ExternalSyntheticLambda6 productDetailsResponseListener = new BillingManager$$ExternalSyntheticLambda6(this, 0);

    public final zzf priceFormatter = new zzf(13);

    /**
     * Starting at 1000, the waits run 1000, 2000, 4000 … 512000 ms. From then on each wait is the
     * 900000 ms cap.
     */
    public final void retryBillingServiceConnectionWithExponentialBackoff() {
        Runnable reconnectTask = new Fragment$$ExternalSyntheticLambda19(9, this);

        handler.postDelayed(reconnectTask, this.reconnectMilliseconds);
        // Double the delay, capped at 15 minutes
        this.reconnectMilliseconds = Math.min(this.reconnectMilliseconds * 2, 900000L);
    }

    /**
     * Reports unavailable when the client is not ready, not initialized, the product is unknown or
     * has no usable offer. Otherwise it launches a flow for that one product.
     */
    public void destroy() {
    }

    public final void purchase(Activity activity, String productId) {
        if (!billingClient.zzby() || !isBillingInitialized) {
            if (this.listener != null) {
                this.listener.onPurchasesUnavailable();
            }

            return;
        }

        ProductDetails productDetails = findProductDetailsById(productId);
        if (productDetails == null) {
            if (this.listener != null) {
                this.listener.onPurchasesUnavailable();
            }

            return;
        }

        BillingFlowParams$ProductDetailsParams productDetailsParams = buildProductDetailsParams(productDetails);
        if (productDetailsParams == null) {
            if (this.listener != null) {
                this.listener.onPurchasesUnavailable();
            }

            return;
        }

        ArrayList<BillingFlowParams$ProductDetailsParams> productParamsList = new ArrayList();
        productParamsList.add(productDetailsParams);

        ActionsMenu$1 flowParamsBuilder = new ActionsMenu$1(10);
        AbsActionBarView$VisibilityAnimListener defaultUpdateParams = new AbsActionBarView$VisibilityAnimListener();
        defaultUpdateParams.mFinalVisibility = 0;
        defaultUpdateParams.mCanceled = true;
        flowParamsBuilder.this$0 = defaultUpdateParams;
        flowParamsBuilder.val$dialog = new ArrayList<>(productParamsList);
        AdsManager billingFlowParams = flowParamsBuilder.build();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Returns null when a subscription has no first offer token or a one-time product has no
     * one-time offer. A subscription offer token overrides any one-time token.
     */
    public static BillingFlowParams$ProductDetailsParams buildProductDetailsParams(ProductDetails productDetails) {
        BillingFlowParams$ProductDetailsParams productDetailsParams;

        String offerToken = null;

        if (productDetails.zzd.equals("subs")) {
            List subscriptionOfferDetails = productDetails.zzj;
            String it;

            if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                if (Build.VERSION.SDK_INT >= 35) {
                    it = ((ProductDetails$SubscriptionOfferDetails) subscriptionOfferDetails.getFirst()).zzc;
                } else {
                    it = ((ProductDetails$SubscriptionOfferDetails) subscriptionOfferDetails.get(0)).zzc;
                }
            } else {
                it = null;
            }

            if (it != null) {
                offerToken = it;
            } else {
                return null;
            }
        } else if (productDetails.getOneTimePurchaseOfferDetails() == null) {
            return null;
        }

        ActionsMenu$1 paramsBuilder = new ActionsMenu$1(11);
        paramsBuilder.val$dialog = productDetails;

        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            String oneTimeOfferToken = productDetails.getOneTimePurchaseOfferDetails().zzd;
            if (oneTimeOfferToken != null) {
                paramsBuilder.this$0 = oneTimeOfferToken;
            }
        }

        // Only subscriptions carry an offer token that must not be empty
        if (offerToken == null || !TextUtils.isEmpty(offerToken)) {
            if (offerToken != null) {
                paramsBuilder.this$0 = offerToken;
            }
            if (paramsBuilder.val$dialog != null) {
                productDetailsParams = new BillingFlowParams$ProductDetailsParams(paramsBuilder);
            } else {
                String message = "ProductDetails is required for constructing ProductDetailsParams.";
                DifferentialMotionFlingController$$ExternalSyntheticLambda0.m(message);
                productDetailsParams = null;
            }
        } else {
            String message = "offerToken can not be empty";
            DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1(message);
            productDetailsParams = null;
        }

        return productDetailsParams;
    }
}
