// Stand-in for net.nend.android.NendAdNativeViewHolder of the nend ad SDK (not served by any
// registry), around the project's own NativeAdBinder and NativeAdViews. Written from their calls
// only; it is not the SDK's code.
package net.nend.android;

import android.view.View;

/**
 * The views an app gives for one ad, and the link text of its PR label. Views left null are not
 * used.
 */
public class NendAdNativeViewHolder {
    public View rootView;
    public NendAdNativeImageView adImageView;
    public NendAdNativeImageView logoImageView;
    public NendAdNativeTextView titleTextView;
    public NendAdNativeTextView contentTextView;
    public NendAdNativeTextView promotionNameTextView;
    public NendAdNativeTextView promotionUrlTextView;
    public NendAdNativeTextView prTextView;
    public NendAdNativeTextView actionButtonTextView;
    public String linkUrl;
}
