// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no public registry serves.
// Written from the app's calls; no ad service: an ad "loads" blank, a shown ad ends at once.
package com.google.android.gms.ads;

/** Events of a shown full-screen ad; each has an empty default. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
