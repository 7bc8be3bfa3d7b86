// Stand-in for net.nend.android.NendAdNativeTextView of the nend ad SDK (not served by any
// registry), around the project's own NativeAdBinder and NativeAdViews. Written from their calls
// only; it is not the SDK's code.
package net.nend.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for one text of an ad; it reports when it has been shown.
 */
public class NendAdNativeTextView extends TextView {
    private final ViewImpressionWatcher watcher = new ViewImpressionWatcher(this);
    private NativeAdChecker.NativeAdTextSlot slot;

    public NendAdNativeTextView(Context context) {
        super(context);
    }

    public NendAdNativeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setSlot(NativeAdChecker.NativeAdTextSlot slot) {
        this.slot = slot;
    }

    void setImpressionListener(ViewImpressionListener listener) {
        watcher.setListener(listener);
    }

    void setAdText(String text) {
        setText(text);
    }

    void clearContent() {
        setText(null);
    }
}
