/*
 * Wraps a Play Billing client for one activity. The constructor starts the connection; a
 * successful setup queries product details and owned purchases, and failures or disconnects
 * reconnect with doubling delays on a static main-looper handler. Purchase answers from both
 * onPurchasesUpdated and the query listeners go through processPurchases, which checks signatures,
 * reports donations, then consumes or acknowledges each purchase with retries tracked in two
 * in-flight sets. Once both purchase queries have answered, it also posts the supporter status and
 * rewrites the stored bought products. purchase and changeSubscription launch flows only after
 * setup has finished, and destroy stops the connection and every pending retry.
 */
package org.privetro.billing;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.privetro.AdsListener;
import org.privetro.MainActivity;
import org.privetro.Prefs;
import org.privetro.PurchaseRunnable;

public final class BillingManager implements PurchasesUpdatedListener {
    /**
     * Built in the constructor with this object as purchases listener; its isReady check gates the
     * acknowledge, consume and purchase paths.
     */
    public BillingClient billingClient;
    /**
     * Cleared by destroy; the paths that post results to the activity test it first, so nothing is
     * posted after destroy.
     */
    public AdsListener listener;
    /** The activity that receives the purchase results, on its UI thread. */
    public final MainActivity activity;
    /**
     * Purchases that passed the signature check, kept for the sponsor tier and bought-products
     * summaries; a donation lands here only if it is already in purchaseConsumptionInProcess when
     * processed again, otherwise it goes to onGotDonate instead.
     */
    public final ArrayList<Purchase> purchases;
    /**
     * Holds at most one entry per product id, because onProductDetailsResponse removes the old
     * entry before adding the new one.
     */
    public final ArrayList<ProductDetails> productDetails;
    /**
     * Static, so it is shared by every instance; reconnect and acknowledge/consume retries are
     * posted here, and destroy removes all of them.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A purchase stays in this set from the first consume call until it succeeds, the last retry
     * fails or the client is not ready; while it is present, processPurchases starts no second
     * consume.
     */
    public final HashSet<Purchase> purchaseConsumptionInProcess;
    /**
     * Same role as purchaseConsumptionInProcess for acknowledge calls, so a purchase that appears
     * in several answers is acknowledged by one retry chain only.
     */
    public final HashSet<Purchase> purchaseAcknowledgeInProcess;
    /**
     * Product id to display price; seeded with fixed values in the constructor and overwritten by
     * updateProductPrices with the store's formatted prices.
     */
    public final HashMap<String, String> productPrices;
    /**
     * True only between a successful setup and the next disconnect; purchase and
     * changeSubscription require it in addition to billingClient.isReady().
     */
    public boolean isBillingInitialized;

    /**
     * Set by PurchasesQueryListener, even when the query fails, and reset by queryPurchases; the
     * summary at the end of processPurchases runs only while both this and requestInAppCompleted
     * are true.
     */
    public boolean requestSubsCompleted = false;
    public boolean requestInAppCompleted = false;
    /**
     * Delay for the next reconnect attempt: starts at one second, doubles on each retry up to 15
     * minutes and is reset on a successful setup.
     */
    public long reconnectMilliseconds = 1000L;

    public BillingManager(MainActivity activity, AdsListener listener) {
        this.activity = activity;
        this.productDetails = new ArrayList<>();
        this.purchases = new ArrayList<>();
        this.purchaseConsumptionInProcess = new HashSet<>();
        this.purchaseAcknowledgeInProcess = new HashSet<>();
        this.productPrices = new HashMap<>();
        this.isBillingInitialized = false;

        this.listener = listener;

        // Default prices, used until product details arrive; ids the store returns no usable price
        // for keep these values.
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

        // Pending purchases are enabled for one-time products only, so processPurchases can see
        // PENDING states for donations.
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        // A SecurityException from startConnection does not fail construction; it falls into the
        // same backoff retry as a failed setup.
        try {
            this.billingClient.startConnection(stateListener);
        } catch (SecurityException e) {
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    /**
     * Expects the caller to have added purchase to purchaseAcknowledgeInProcess; the listener
     * removes it on success or after the last retry. retryCount is the number of the attempt being
     * made, 0 for the first.
     */
    public final void acknowledgePurchaseWithRetry(Purchase purchase, int retryCount) {
        // Without a ready client the mark is cleared rather than kept, so a later processPurchases
        // run can try again.
        if (billingClient == null || !billingClient.isReady()) {
            purchaseAcknowledgeInProcess.remove(purchase);
            return;
        }

        String purchaseToken = purchase.getPurchaseToken();
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(params, new AcknowledgeOrConsumeListener(retryCount, this, purchase));
    }

    /**
     * Consume counterpart of acknowledgePurchaseWithRetry, with purchaseConsumptionInProcess as
     * its in-flight set; the same listener class handles the answer and schedules retries.
     */
    public final void consumePurchaseWithRetry(Purchase purchase, int retryCount) {
        if (billingClient == null || !billingClient.isReady()) {
            purchaseConsumptionInProcess.remove(purchase);
            return;
        }

        String purchaseToken = purchase.getPurchaseToken();
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(params, new AcknowledgeOrConsumeListener(retryCount, this, purchase));
    }

    /**
     * Returns the first details entry whose product id equals productId, or null. On API 24 and
     * above it uses a stream with ProductIdPredicate; below that, a plain loop that skips null
     * entries.
     */
    public final ProductDetails findProductDetailsById(String productId) {
        if (Build.VERSION.SDK_INT >= 24) {
            return this.productDetails.stream().filter(new ProductIdPredicate(productId)).findFirst().orElse(null);
        }

        ArrayList<ProductDetails> productDetailsList = this.productDetails;
        int size = productDetailsList.size();
        int index = 0;

        while (index < size) {
            ProductDetails productDetails = productDetailsList.get(index);
            ++index;
            if (productDetails != null && productDetails.getProductId().equals(productId)) {
                return productDetails;
            }
        }

        return null;
    }

    @Override
    public final void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0) {
            processPurchases(purchases, true);

            // Only purchases that passed the signature check (stored by processPurchases) count.
            List<Purchase> verified = purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
            // Example: if the update holds purchases A and B and only A passed the signature
            // check, only A is left; donations reported through onGotDonate are not in purchases,
            // so they never count toward the tier.
            verified.retainAll(this.purchases);
            String sponsorTier = Security.findSponsorTier(verified);
            // A null tier is not posted here, so an update without sponsor products leaves the
            // current tier alone.
            if (sponsorTier != null && !Prefs.instance.isDebugPurchases) {
                AdsListener billingListener = this.listener;
                if (billingListener != null) {
                    MainActivity hostActivity = this.activity;
                    if (!hostActivity.isFinishing()) {
                        hostActivity.runOnUiThread(() -> hostActivity.applySponsorTier(sponsorTier));
                    }
                }
            }
        }
    }

    /**
     * For each purchase, a non-pending one is verified and then consumed or acknowledged, and a
     * pending one is reported when isInitialPurchase is true. After the loop, and even for a null
     * or empty list, the summary runs once both purchase queries have answered.
     */
    public final void processPurchases(List<Purchase> purchaseList, boolean isInitialPurchase) {
        if (purchaseList != null && !purchaseList.isEmpty()) {
            List<String> consumeProducts = Arrays.asList(Security.CONSUME_PRODUCTS);
            for (Purchase purchase : purchaseList) {
                int purchaseState;

                // Any state other than PENDING, including an unspecified one, takes the
                // verification path as case 1.
                purchaseState = purchase.getPurchaseState() != Purchase.PurchaseState.PENDING ? 1 : 2;
                switch (purchaseState) {
                    case 1:
                        boolean isValidSignature = false;

                        String purchaseData = purchase.getOriginalJson();
                        String dataSignature = purchase.getSignature();

                        // Verification needs non-empty purchase JSON and a non-empty signature;
                        // otherwise it logs a warning, isValidSignature stays false, and the
                        // purchase is skipped.
                        if (!TextUtils.isEmpty(purchaseData) && !TextUtils.isEmpty("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyfBarEQst6EIwMV4YDgdreBEVvHTsPkfTimBBv+4nzLL1tv4temk2zdR/QOgXGekO4s58P5f3+LreLOC1fz8/B2IhKWqikrAeJzlSPd0NCaxB5q/JXRAq8EyOBISklasNEvUWH31q94pOaKal0g4MeNEXFwF32e0HK34fzGlQy5DloPbQaoM6GH5t1cStQkSQn+pbSF4BYaWGsCloMSo84ICdZBIwdFA4XKlW7Pyow8Wq6hW17bm+B/7ZBEdc15qPuGFmXPn6JgglHBb0anc08azcOPflGwzVF1U1TuD4f1p/DVCXOHzHXnXM7aZM9JwyHZLtZJJpe5DjYuzCU7WcQIDAQAB") && !TextUtils.isEmpty(dataSignature)) {
                            try {
                                // An IllegalArgumentException while building the key is logged and
                                // leaves the purchase unverified.
                                isValidSignature = Security.verify(Security.generatePublicKey(), purchaseData, dataSignature);
                            } catch (IllegalArgumentException e) {
                                Log.e("IABUtil/Security", "Error generating PublicKey from encoded key: " + e.getMessage());
                            }
                        } else {
                            Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
                        }

                        // A purchase that fails verification is neither stored, reported, consumed
                        // nor acknowledged.
                        if (isValidSignature) {
                            boolean isDonation;
                            List purchaseProducts = purchase.getProducts();

                            isDonation = purchaseProducts.contains("donate_1_5_v2") ||
                                purchaseProducts.contains("donate_3_v2") ||
                                purchaseProducts.contains("donate_5_v2") ||
                                purchaseProducts.contains("donate_10_v2") ||
                                purchaseProducts.contains("donate_15_v2") ||
                                purchaseProducts.contains("donate_30_v2") ||
                                purchaseProducts.contains("donate_50_v2") ||
                                purchaseProducts.contains("donate_100_v2");

                            // A donation is reported to the activity only on its first pass; once
                            // it is in purchaseConsumptionInProcess, a repeat answer stores it in
                            // purchases instead of reporting it again.
                            if (isDonation && !this.purchaseConsumptionInProcess.contains(purchase)) {
                                if (this.listener != null) {
                                    ArrayList<String> donatedProducts = new ArrayList<>(purchase.getProducts());
                                    MainActivity hostActivity = this.activity;

                                    if (!hostActivity.isFinishing()) {
                                        hostActivity.runOnUiThread(() -> hostActivity.onGotDonate(donatedProducts));
                                    }
                                }
                            } else if (!this.purchases.contains(purchase)) {
                                this.purchases.add(purchase);
                            }

                            // A consumable product followed by a non-consumable one cancels consumption
                            boolean isConsumable = false;
                            List orderedProducts = purchase.getProducts();

                            int index = 0;

                            // Example with c in CONSUME_PRODUCTS and x not in it: [c] consumes;
                            // [x, c] consumes, because x comes before any consumable; [c, x] sets
                            // the flag at c, clears it at x and stops, so the purchase is
                            // acknowledged. An empty product list is acknowledged.
                            for (int size = orderedProducts.size(); index < size; ++index) {
                                String purchaseProduct = (String) orderedProducts.get(index);

                                if (consumeProducts.contains(purchaseProduct)) {
                                    isConsumable = true;
                                } else if (isConsumable) {
                                    isConsumable = false;
                                    break;
                                }
                            }

                            if (isConsumable) {
                                if (this.purchaseConsumptionInProcess.contains(purchase)) {
                                    // A consume already in flight for this purchase means the rest
                                    // of this iteration is skipped and the loop moves to the next
                                    // purchase.
                                    continue;
                                }

                                // Marked before the call so the listener, which removes the mark,
                                // always finds it.
                                this.purchaseConsumptionInProcess.add(purchase);
                                consumePurchaseWithRetry(purchase, 0);
                            } else {
                                boolean needsAcknowledge;
                                // Already acknowledged purchases and purchases with an acknowledge
                                // in flight get no new call.
                                if (purchase.isAcknowledged() || this.purchaseAcknowledgeInProcess.contains(purchase)) {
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
                        // Only onPurchasesUpdated passes isInitialPurchase true, so pending
                        // purchases found by the startup queries are not reported.
                        if (isInitialPurchase && this.listener != null) {
                            MainActivity hostActivity = this.activity;

                            if (!hostActivity.isFinishing()) {
                                hostActivity.runOnUiThread(new PurchaseRunnable(hostActivity, 0));
                            }
                        }
                }
            }
        }

        // Both flags stay true after the two queries answer, so every later processPurchases call,
        // including those from onPurchasesUpdated, runs this summary again until queryPurchases
        // resets them.
        if (this.requestInAppCompleted && this.requestSubsCompleted && !Prefs.instance.isDebugPurchases) {
            if (this.listener != null) {
                boolean hasSupporterPurchase = false;

                // The first stored purchase that holds any supporter product makes the runnable
                // code 2; none gives 1.
                for (Purchase ownedPurchase : this.purchases) {
                    List purchaseProducts = ownedPurchase.getProducts();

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

                MainActivity hostActivity = this.activity;
                if (!hostActivity.isFinishing()) {
                    hostActivity.runOnUiThread(new PurchaseRunnable(hostActivity, hasSupporterPurchase ? 2 : 1));
                }
            }

            // Collects each distinct product id of the stored non-pending purchases; for example,
            // purchases [a] and [a, b] give [a, b].
            ArrayList<String> ownedSkuList = new ArrayList();
            for (Purchase ownedPurchase : this.purchases) {

                if (ownedPurchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                    List products = ownedPurchase.getProducts();

                    for (int index = 0; index < products.size(); ++index) {
                        String product = (String) products.get(index);
                        if (!ownedSkuList.contains(product)) {
                            ownedSkuList.add(product);
                        }
                    }
                }
            }

            Prefs prefs = Prefs.instance;
            // The stored list is emptied and saved before the current ids are added back.
            prefs.boughtProducts.clear();
            prefs.setBoughtProductsToPrefs();

            ArrayList<String> oldBoughtSkuList = Prefs.instance.boughtProducts;
            // Ids are appended in order; an id already present ends the method at once, before the
            // save below.
            for (String ownedSku : ownedSkuList) {
                if (oldBoughtSkuList.contains(ownedSku)) {
                    return;
                }

                oldBoughtSkuList.add(ownedSku);
            }

            Prefs.instance.setBoughtProductsToPrefs();
        }

    }

    /**
     * Three separate requests, two for in-app lists and one for subscriptions; each answer reaches
     * onProductDetailsResponse on its own and merges into productDetails.
     */
    public void queryProductDetails() {
        queryProductDetailsForType("inapp", Arrays.asList(Security.CONSUME_PRODUCTS));
        queryProductDetailsForType("inapp", Arrays.asList(Security.IN_APP_PRODUCTS));
        queryProductDetailsForType("subs", Arrays.asList(Security.SUBSCRIPTIONS_PRODUCTS));
    }

    /**
     * An empty id list sends no request; otherwise every id becomes a Product of productType and
     * all of them go in one async query.
     */
    public final void queryProductDetailsForType(String productType, List<String> productIds) {
        if (productIds.isEmpty()) {
            return;
        }

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }

        QueryProductDetailsParams query = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        this.billingClient.queryProductDetailsAsync(query, this.productDetailsResponseListener);
    }

    /**
     * Resetting both flags first makes the processPurchases summary wait until both fresh answers
     * have arrived; listener code 1 marks the in-app answer and 2 the subscription answer.
     */
    public void queryPurchases() {
        this.requestInAppCompleted = false;
        this.requestSubsCompleted = false;

        QueryPurchasesParams inapp = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        this.billingClient.queryPurchasesAsync(inapp, new PurchasesQueryListener(this, 1));

        QueryPurchasesParams subs = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        this.billingClient.queryPurchasesAsync(subs, new PurchasesQueryListener(this, 2));
    }

    /**
     * Iterates over a copy of productDetails. Donation ids take their one-time offer price,
     * subscription ids a price from their first offer, and any other id, or a null price, leaves
     * the entry in productPrices unchanged.
     */
    public final void updateProductPrices() {
        ArrayList<ProductDetails> requestOrderedProductList = new ArrayList<>(this.productDetails);

        for (ProductDetails productDetails : requestOrderedProductList) {
            if (productDetails == null) {
                continue;
            }

            String productId = productDetails.getProductId();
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
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                    price = offerDetails != null ? offerDetails.getFormattedPrice() : null;
                    break;
                case "support_sub_tier1":
                case "support_sub_tier2":
                case "support_sub_tier3":
                case "support_sub_tier4":
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                    price = null;
                    if (subscriptionOfferDetails != null) {
                        // The first offer's phases.
                        List<ProductDetails.PricingPhase> pricingPhases = subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList();

                        // The first paid phase defines the displayed price
                        for (Object phase : pricingPhases) {
                            ProductDetails.PricingPhase pricingPhase = (ProductDetails.PricingPhase) phase;
                            // Zero-priced phases, such as a free trial, are skipped. Example:
                            // phases of 0 micros and then 1,990,000 micros give the second phase's
                            // formatted price; if every phase is free, price stays null and the
                            // default is kept.
                            if (pricingPhase.getPriceAmountMicros() > 0L) {
                                price = pricingPhase.getFormattedPrice();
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

            this.productPrices.put(productDetails.getProductId(), price);
        }
    }

    /**
     * Details answers replace earlier details of the same product, then the prices are updated.
     */
    public final ProductDetailsResponseListener productDetailsResponseListener = this::onProductDetailsResponse;

    /**
     * A failed answer is logged and leaves both productDetails and productPrices as they were.
     */
    public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
        if (billingResult.getResponseCode() != 0) {
            Log.e("BillingManager", "Problem getting product details: " + billingResult.getDebugMessage());
            return;
        }
        for (ProductDetails details : result.getProductDetailsList()) {
            // Drops the earlier entry for the same id, if any, so repeated answers do not pile up
            // duplicates.
            this.productDetails.remove(findProductDetailsById(details.getProductId()));
            this.productDetails.add(details);
        }
        // Prices are recomputed from the whole list after each answer, so the later answers of the
        // three queries also update earlier products.
        updateProductPrices();
    }

    /**
     * Connection answers: a success resets the backoff and queries details and purchases, a
     * failure or a disconnect schedules the next attempt.
     */
    public final BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            // Cleared first so that purchase and changeSubscription report unavailable until a new
            // setup succeeds.
            isBillingInitialized = false;
            retryBillingServiceConnectionWithExponentialBackoff();
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == 0) {
                // Resets the backoff so that the next disconnect starts again at one second.
                reconnectMilliseconds = 1000L;
                isBillingInitialized = true;

                queryProductDetails();
                queryPurchases();
            } else {
                retryBillingServiceConnectionWithExponentialBackoff();
            }
        }
    };

    /**
     * Ends the connection and drops pending retries; no answer reaches the activity after this.
     */
    public final void destroy() {
        billingClient.endConnection();
        handler.removeCallbacksAndMessages(null);
        // Nulling the listener stops processPurchases, onPurchasesUpdated and purchase from
        // reaching the activity or listener, even if a billing answer is still in flight.
        listener = null;
    }

    /**
     * Posts a reconnect with the current delay and then doubles it: 1, 2, 4 and so on up to 512
     * seconds, then 1,024,000 ms is capped to 900,000 ms, so every later attempt waits 15 minutes.
     */
    public final void retryBillingServiceConnectionWithExponentialBackoff() {
        Runnable reconnectTask = () -> billingClient.startConnection(stateListener);

        handler.postDelayed(reconnectTask, this.reconnectMilliseconds);
        // Double the delay, capped at 15 minutes
        this.reconnectMilliseconds = Math.min(this.reconnectMilliseconds * 2, 900000L);
    }

    /**
     * Each failed precondition (client not ready or setup not finished, unknown product id, no
     * usable offer) reports onPurchasesUnavailable and launches nothing; the outcome of a launched
     * flow arrives in onPurchasesUpdated.
     */
    public final void purchase(Activity activity, String productId) {
        if (!billingClient.isReady() || !isBillingInitialized) {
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

        BillingFlowParams.ProductDetailsParams productDetailsParams = buildProductDetailsParams(productDetails);
        if (productDetailsParams == null) {
            if (this.listener != null) {
                this.listener.onPurchasesUnavailable();
            }

            return;
        }

        ArrayList<BillingFlowParams.ProductDetailsParams> productParamsList = new ArrayList();
        productParamsList.add(productDetailsParams);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productParamsList).build();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Returns null when a subscription has no first offer token or a non-subscription has no
     * one-time offer details; otherwise it sets the product, the one-time offer token if there is
     * one, and for subscriptions the first offer's token.
     */
    public static BillingFlowParams.ProductDetailsParams buildProductDetailsParams(ProductDetails productDetails) {
        String offerToken = null;

        if (productDetails.getProductType().equals("subs")) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
            String firstOfferToken;

            // Only the first subscription offer is used, matching the offer updateProductPrices
            // reads its price from.
            if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                firstOfferToken = subscriptionOfferDetails.get(0).getOfferToken();
            } else {
                firstOfferToken = null;
            }

            if (firstOfferToken != null) {
                offerToken = firstOfferToken;
            } else {
                return null;
            }
        } else if (productDetails.getOneTimePurchaseOfferDetails() == null) {
            return null;
        }

        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        paramsBuilder.setProductDetails(productDetails);

        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            String oneTimeOfferToken = productDetails.getOneTimePurchaseOfferDetails().getOfferToken();
            if (oneTimeOfferToken != null) {
                paramsBuilder.setOfferToken(oneTimeOfferToken);
            }
        }

        // Only subscriptions carry an offer token that must not be empty
        if (offerToken == null || !TextUtils.isEmpty(offerToken)) {
            if (offerToken != null) {
                paramsBuilder.setOfferToken(offerToken);
            }
            return paramsBuilder.build();
        }
        Log.e("BillingManager", "offerToken can not be empty");
        return null;
    }

    /**
     * Replaces the owned subscription whose product id contains oldProductMatch with productId
     * (upgrade or switch); reports unavailable like purchase() when the product cannot be bought.
     */
    public final void changeSubscription(Activity activity, String oldProductMatch, String productId) {
        // Details are looked up only while the client is ready and setup has finished; otherwise a
        // null result takes the same unavailable path as an unknown product.
        ProductDetails productDetails = billingClient.isReady() && isBillingInitialized ? findProductDetailsById(productId) : null;
        BillingFlowParams.ProductDetailsParams productDetailsParams = productDetails == null ? null : buildProductDetailsParams(productDetails);
        if (productDetailsParams == null) {
            if (this.listener != null) {
                this.listener.onPurchasesUnavailable();
            }
            return;
        }
        ArrayList<BillingFlowParams.ProductDetailsParams> productParamsList = new ArrayList<>();
        productParamsList.add(productDetailsParams);
        QueryPurchasesParams subs = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        // A fresh subscription query runs first; its answer goes to SubscriptionChangeListener
        // along with the prepared params, the match string and the activity.
        billingClient.queryPurchasesAsync(subs, new SubscriptionChangeListener(this, oldProductMatch, productParamsList, activity));
    }
}
