// Stand-in for net.nend.android.NendAdNative of the nend ad SDK (not served by any registry),
// around the project's own NativeAdBinder and NativeAdViews. Written from their calls only; it is
// not the SDK's code.
package net.nend.android;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * One native ad: its texts, images and click URL (fields set by whoever builds it), the bitmaps
 * loaded for it, and what has been reported for it. The impression is reported once.
 */
public class NendAdNative {
    private static final String TAG = "nend";

    String titleText;
    String contentText;
    String promotionName;
    String promotionUrl;
    String actionButtonText;
    String adImageUrl;
    int adImageWidth;
    int adImageHeight;
    String logoImageUrl;
    int logoImageWidth;
    int logoImageHeight;
    String clickUrl;
    NativeAdChecker.ValidationType validationType = NativeAdChecker.ValidationType.TEXT;

    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    private boolean impressionSent;
    private boolean impressionState;
    private int clickCount;

    String titleText() {
        return titleText;
    }

    String contentText() {
        return contentText;
    }

    String promotionName() {
        return promotionName;
    }

    String promotionUrl() {
        return promotionUrl;
    }

    String actionButtonText() {
        return actionButtonText;
    }

    String adImageUrl() {
        return adImageUrl;
    }

    int adImageWidth() {
        return adImageWidth;
    }

    int adImageHeight() {
        return adImageHeight;
    }

    String logoImageUrl() {
        return logoImageUrl;
    }

    int logoImageWidth() {
        return logoImageWidth;
    }

    int logoImageHeight() {
        return logoImageHeight;
    }

    String clickUrl() {
        return clickUrl;
    }

    NativeAdChecker.ValidationType validationType() {
        return validationType;
    }

    Bitmap cachedBitmap(String url) {
        return bitmaps.get(url);
    }

    void cacheBitmap(String url, Bitmap bitmap) {
        bitmaps.put(url, bitmap);
    }

    /**
     * Sends the impression; only the first call counts.
     */
    void notifyImpression() {
        if (!impressionSent) {
            impressionSent = true;
            Log.d(TAG, "impression: " + titleText);
        }
    }

    /**
     * Whether the whole ad is counted as on screen, with its root view.
     */
    void notifyImpressionState(boolean shown, View root) {
        impressionState = shown;
    }

    void notifyClicked() {
        clickCount++;
        Log.d(TAG, "click: " + clickUrl);
    }

    public boolean isImpressionSent() {
        return impressionSent;
    }

    public boolean getImpressionState() {
        return impressionState;
    }

    public int getClickCount() {
        return clickCount;
    }
}
