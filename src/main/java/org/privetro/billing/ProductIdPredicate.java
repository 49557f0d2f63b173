/*
 * Tests whether a product's id equals the stored id; findProductDetailsById filters its details
 * stream with it on API 24 and above.
 */
package org.privetro.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.function.Predicate;

public final class ProductIdPredicate implements Predicate<ProductDetails> {
    public final String productId;

    public ProductIdPredicate(String productId) {
        this.productId = productId;
    }

    @Override
    public final boolean test(ProductDetails details) {
        return details.getProductId().equals(this.productId);
    }
}
