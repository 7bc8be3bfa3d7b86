// Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK (not served by any
// registry). Written from this project's calls only; it is not the library's code.
package com.google.android.gms.ads;

/**
 * Size of a banner in dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
