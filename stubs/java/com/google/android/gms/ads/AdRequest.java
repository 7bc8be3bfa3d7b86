// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (not served by any
// registry). Written from this project's calls only; it is not the library's code.
package com.google.android.gms.ads;

/**
 * An ad request. There is no ad server, so it carries nothing.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
