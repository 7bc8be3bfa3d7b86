// Stand-in for com.google.android.gms.ads.InterstitialAd of the Google Mobile Ads SDK (not served
// by any registry). Written from this project's calls only; it is not the library's code.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad. It counts as loaded once loadAd is called; with no ad server, show() shows
 * nothing.
 */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * onAdClosed is never called here, unlike the SDK after dismissal.
     */
    public void show() {
        Log.d("InterstitialAd", "show " + adUnitId + " (stand-in: nothing to show)");
    }
}
