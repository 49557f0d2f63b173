package org.privetro;

import android.content.Context;

/**
 * The five coffee ranks, by the number of rewarded videos watched (pref coffee_count). Rank i
 * starts at THRESHOLDS[i] coffees; NAMES and SHORT_NAMES are index-aligned with it.
 */
public final class CoffeeRanks {
    public static final int[] THRESHOLDS = {0, 5, 15, 30, 50};

    public static final int[] NAMES = {
        R.string.coffee_rank_0, R.string.coffee_rank_1, R.string.coffee_rank_2,
        R.string.coffee_rank_3, R.string.coffee_rank_4};

    public static final int[] SHORT_NAMES = {
        R.string.coffee_rank_0_short, R.string.coffee_rank_1_short, R.string.coffee_rank_2_short,
        R.string.coffee_rank_3_short, R.string.coffee_rank_4_short};

    private CoffeeRanks() {
    }

    /** The highest rank whose threshold the count has reached, 0 to 4. */
    public static int indexOf(int count) {
        int rank = 0;
        while (rank + 1 < THRESHOLDS.length && count >= THRESHOLDS[rank + 1]) {
            rank++;
        }
        return rank;
    }

    public static String name(Context context, int rank) {
        return context.getString(NAMES[rank]);
    }
}
