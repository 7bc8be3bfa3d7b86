// Stand-in for net.nend.android.NendAdNativeImageView of the nend ad SDK (not served by any
// registry), around the project's own NativeAdBinder and NativeAdViews. Written from their calls
// only; it is not the SDK's code.
package net.nend.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An image view for the ad image or the logo; it reports when it has been shown.
 */
public class NendAdNativeImageView extends ImageView {
    private final ViewImpressionWatcher watcher = new ViewImpressionWatcher(this);
    private NativeAdChecker.NativeAdSlot slot;

    public NendAdNativeImageView(Context context) {
        super(context);
    }

    public NendAdNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setSlot(NativeAdChecker.NativeAdSlot slot) {
        this.slot = slot;
    }

    NativeAdChecker.NativeAdSlot getSlot() {
        return slot;
    }

    void setImpressionListener(ViewImpressionListener listener) {
        watcher.setListener(listener);
    }

    /**
     * Shows the bitmap; a positive fixed width and height (in dp) become the view's size.
     */
    void setAdBitmap(Bitmap bitmap, int fixedWidth, int fixedHeight) {
        setImageBitmap(bitmap);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (fixedWidth > 0 && fixedHeight > 0 && params != null) {
            float density = getResources().getDisplayMetrics().density;
            params.width = Math.round(fixedWidth * density);
            params.height = Math.round(fixedHeight * density);
            setLayoutParams(params);
        }
    }

    void clearContent() {
        setImageDrawable(null);
    }
}
