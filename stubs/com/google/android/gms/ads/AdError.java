// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no public registry serves.
// Written from the app's calls; no ad service: an ad "loads" blank, a shown ad ends at once.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
