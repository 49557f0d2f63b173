/*
 * Holds the product ID lists for donations and subscriptions, finds the current sponsor tier in a
 * purchase list, and checks purchase signatures against an RSA public key. findSponsorTier looks
 * only at non-pending purchases that carry a subscription ID and keeps the one with the latest
 * purchase time. generatePublicKey builds the key from an embedded Base64 X.509 value, and verify
 * uses that key to check a SHA1withRSA signature over the signed data.
 */
package org.privetro.billing;

import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;

public abstract class Security {
    public static final String[] IN_APP_PRODUCTS = {
            "donate_1_5",
            "donate_3",
            "donate_5",
            "donate_10",
            "donate_15",
            "donate_30",
            "donate_50",
            "donate_100"
    };

    public static final String[] SUBSCRIPTIONS_PRODUCTS = {
            "support_sub_tier1",
            "support_sub_tier2",
            "support_sub_tier3",
            "support_sub_tier4"
    };

    public static final String[] CONSUME_PRODUCTS = {
            "donate_1_5_v2",
            "donate_3_v2",
            "donate_5_v2",
            "donate_10_v2",
            "donate_15_v2",
            "donate_30_v2",
            "donate_50_v2",
            "donate_100_v2"
    };

    /**
     * Returns null for a null list, or when no non-pending purchase contains a subscription ID.
     */
    public static String findSponsorTier(List<Purchase> purchases) {
        String tier = null;
        if (purchases == null)
            return null;
        // Starting at Long.MIN_VALUE means the first matching purchase always passes the time
        // comparison.
        long                   time = Long.MIN_VALUE;
        for (Purchase purchase : purchases) {
            // a purchase state of 4 marks a pending purchase
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                continue;
            List<String> products = purchase.getProducts();
            for (Object product : products) {
                String sku = (String) product;
                // Only subscription IDs affect the result; in-app donation IDs are ignored here.
                if (Arrays.asList(SUBSCRIPTIONS_PRODUCTS).contains(sku)) {
                    // Because the comparison is >=, a tie goes to the later entry in list order:
                    // purchase times 100 and then 100 return the second purchase's ID.
                    if (purchase.getPurchaseTime() >= time) {
                        time = purchase.getPurchaseTime();
                        tier = sku;
                    }
                }
            }
        }
        return tier;
    }

    /**
     * A key that can't be parsed is logged and rethrown as IllegalArgumentException; a missing RSA
     * algorithm becomes a RuntimeException.
     */
    public static PublicKey generatePublicKey() {
        try {
            final byte[] decodedKey = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyfBarEQst6EIwMV4YDgdreBEVvHTsPkfTimBBv+4nzLL1tv4temk2zdR/QOgXGekO4s58P5f3+LreLOC1fz8/B2IhKWqikrAeJzlSPd0NCaxB5q/JXRAq8EyOBISklasNEvUWH31q94pOaKal0g4MeNEXFwF32e0HK34fzGlQy5DloPbQaoM6GH5t1cStQkSQn+pbSF4BYaWGsCloMSo84ICdZBIwdFA4XKlW7Pyow8Wq6hW17bm+B/7ZBEdc15qPuGFmXPn6JgglHBb0anc08azcOPflGwzVF1U1TuD4f1p/DVCXOHzHXnXM7aZM9JwyHZLtZJJpe5DjYuzCU7WcQIDAQAB", android.util.Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            Log.w("IABUtil/Security", msg);
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Returns a boxed Boolean that is true only when the signature checks out; most failures are
     * logged and return false instead of throwing.
     */
    public static Boolean verify(PublicKey publicKey, String signedData, String signature) {
        final byte[] signatureBytes;
        try {
            // Malformed Base64 counts as a failed check and is not passed on as an exception.
            signatureBytes = android.util.Base64.decode(signature, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w("IABUtil/Security", "Base64 decoding failed.");
            return false;
        }

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.w("IABUtil/Security", "Signature verification failed...");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("IABUtil/Security", "Signature exception.");
        }
        // Reached after an invalid key or a signature exception, and both count as not verified.
        return false;
    }
}
