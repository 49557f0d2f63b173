// Stand-in for the Play Billing client (com.android.billingclient.api), which no public registry serves.
// Written from the app's calls; it answers UNPAID: no products, no purchases.
package com.android.billingclient.api;

import java.util.List;

/** The products found by a details query. */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
