// Stand-in for net.nend.android.ViewImpressionListener of the nend ad SDK (not served by any
// registry), around the project's own NativeAdBinder and NativeAdViews. Written from their calls
// only; it is not the SDK's code.
package net.nend.android;

import android.view.View;

/**
 * Told by an ad view when it has been shown, and when it scrolls after that.
 */
interface ViewImpressionListener {
    void onViewImpression(View view);

    void onScrolled(View parent);
}
