// Stand-in for net.nend.android.NativeAdHolder of the nend ad SDK (not served by any registry),
// around the project's own NativeAdBinder and NativeAdViews. Written from their calls only; it is
// not the SDK's code.
package net.nend.android;

import android.view.View;

/**
 * The SDK's own holder of the views of one ad (the other holder type NativeAdViews takes).
 * Views left null are not used.
 */
class NativeAdHolder {
    View rootView;
    NendAdNativeImageView adImageView;
    NendAdNativeImageView logoImageView;
    NendAdNativeTextView titleTextView;
    NendAdNativeTextView contentTextView;
    NendAdNativeTextView promotionNameTextView;
    NendAdNativeTextView promotionUrlTextView;
    NendAdNativeTextView prTextView;
    NendAdNativeTextView actionButtonTextView;
    String linkUrl;
}
