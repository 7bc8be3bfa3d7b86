// Stand-in for the view-watching part of net.nend.android.NendAdNativeTextView /
// NendAdNativeImageView of the nend ad SDK (not served by any registry), around the project's own
// NativeAdBinder and NativeAdViews. Written from their calls only; it is not the SDK's code.
package net.nend.android;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches one ad view while it is attached: on the first draw where it is shown
 * (NativeAdChecker.isViewValid) it tells its listener once; each scroll after that is passed on.
 * Setting a listener starts over.
 */
final class ViewImpressionWatcher implements View.OnAttachStateChangeListener,
        ViewTreeObserver.OnPreDrawListener, ViewTreeObserver.OnScrollChangedListener {
    private final View view;
    private ViewImpressionListener listener;
    private boolean reported;

    ViewImpressionWatcher(View view) {
        this.view = view;
        view.addOnAttachStateChangeListener(this);
    }

    void setListener(ViewImpressionListener listener) {
        this.listener = listener;
        this.reported = false;
        if (listener != null) {
            view.invalidate();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        v.getViewTreeObserver().addOnPreDrawListener(this);
        v.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        v.getViewTreeObserver().removeOnPreDrawListener(this);
        v.getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    public boolean onPreDraw() {
        if (listener != null && !reported && NativeAdChecker.isViewValid(view)) {
            reported = true;
            listener.onViewImpression(view);
        }
        return true;
    }

    @Override
    public void onScrollChanged() {
        if (listener != null && reported) {
            listener.onScrolled(view);
        }
    }
}
