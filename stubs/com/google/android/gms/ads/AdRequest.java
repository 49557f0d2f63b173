// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no public registry serves.
// Written from the app's calls; no ad service: an ad "loads" blank, a shown ad ends at once.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
