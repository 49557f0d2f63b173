// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no public registry serves.
// Written from the app's calls; no ad service: an ad "loads" blank, a shown ad ends at once.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    private final int amount;
    private final String type;

    RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
