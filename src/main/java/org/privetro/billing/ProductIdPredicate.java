package org.privetro.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.function.Predicate;

/**
 * Matches product details by exact product id. Used for the stream lookup on API 24 and newer.
 */
public final class ProductIdPredicate implements Predicate {
    public final String f$0;

    public ProductIdPredicate(String str) {
        this.f$0 = str;
    }

    @Override
    public final boolean test(Object obj) {
        return ((ProductDetails) obj).getProductId().equals(this.f$0);
    }
}
