/*
 * Loads the default shared preferences into public fields once, at construction. The bought
 * product ids are kept as a list and stored as one comma-joined string. setBoughtProductsToPrefs
 * writes that list back, and setValue stores a single value of the common preference types. Later
 * writes go only to the stored preferences, so the fields keep their loaded values unless other
 * code assigns them.
 */
package org.privetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/** The app's preferences, with the values that the code reads as fields loaded at start. */
public class Prefs {

    /**
     * Read elsewhere as Prefs.instance, such as when the paper texture choice is opened; it stays
     * null until something assigns it.
     */
    public static Prefs instance;

    public final SharedPreferences sharedPreferences;
    public boolean isDebugPurchases;
    public boolean isAdsDisabling;
    public boolean isDonateAdsDisabling;
    public int donate1DollarCounter;
    public int donate3DollarsCounter;
    public int donate5DollarsCounter;
    public int donate10DollarsCounter;
    public int donate15DollarsCounter;
    public int donate30DollarsCounter;
    public int donate50DollarsCounter;
    public int donate100DollarsCounter;
    /**
     * Product ids in stored order, split from PREF_BOUGHT_PRODUCTS here and joined back into it by
     * setBoughtProductsToPrefs.
     */
    public final ArrayList<String> boughtProducts = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public Prefs(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences p = sharedPreferences;
        // Each value is read once here, with false or 0 when the key was never stored.
        isAdsDisabling = p.getBoolean("AD_REMOVED", false);
        isDonateAdsDisabling = p.getBoolean("PREF_DONATE_ADS_DISABLING", false);
        donate1DollarCounter = p.getInt("PREF_DONATE_1_DOLLAR_COUNTER", 0);
        donate3DollarsCounter = p.getInt("PREF_DONATE_3_DOLLARS_COUNTER", 0);
        donate5DollarsCounter = p.getInt("PREF_DONATE_5_DOLLARS_COUNTER", 0);
        donate10DollarsCounter = p.getInt("PREF_DONATE_10_DOLLARS_COUNTER", 0);
        donate15DollarsCounter = p.getInt("PREF_DONATE_15_DOLLARS_COUNTER", 0);
        donate30DollarsCounter = p.getInt("PREF_DONATE_30_DOLLARS_COUNTER", 0);
        donate50DollarsCounter = p.getInt("PREF_DONATE_50_DOLLARS_COUNTER", 0);
        donate100DollarsCounter = p.getInt("PREF_DONATE_100_DOLLARS_COUNTER", 0);
        String bought = p.getString("PREF_BOUGHT_PRODUCTS", "");
        // A missing value adds no entry; for example, "a,b" gives the two ids a and b.
        if (!TextUtils.isEmpty(bought)) {
            boughtProducts.addAll(Arrays.asList(bought.split(",")));
        }
    }

    public SharedPreferences getPreferences() {
        return sharedPreferences;
    }

    public void setBoughtProductsToPrefs() {
        // Joins with commas, so the ids a and b become "a,b", the form the constructor splits.
        setValue("PREF_BOUGHT_PRODUCTS", TextUtils.join(",", boughtProducts));
    }

    /** Stores a Boolean, Integer, Long, Float or String under the key. */
    public void setValue(String key, Object value) {
        SharedPreferences.Editor e = sharedPreferences.edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            // Any other type is stored by its toString, and null is stored as a null string.
            e.putString(key, value == null ? null : value.toString());
        }
        // apply commits the change in memory and writes it to disk asynchronously.
        e.apply();
    }
}
