// Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK (not served by
// any registry). Written from this project's calls only; it is not the library's code.
package com.google.android.gms.ads;

/**
 * Ad events; every method does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
