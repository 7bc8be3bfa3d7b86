// Stand-in for net.nend.android.NativeAdChecker of the nend ad SDK (not served by any registry),
// around the project's own NativeAdBinder and NativeAdViews. Written from their calls only; it is
// not the SDK's code.
package net.nend.android;

import android.graphics.Rect;
import android.view.View;

/**
 * Checks an ad's views: which ones it needs, whether a view is really on screen, and whether the
 * needed views are all done with.
 */
final class NativeAdChecker {

    enum NativeAdSlot {
        AD,
        LOGO
    }

    enum NativeAdTextSlot {
        TITLE,
        CONTENT,
        PROMOTION_NAME,
        PROMOTION_URL,
        PR,
        ACTION_BUTTON
    }

    /**
     * Every ad needs a root, a title and the PR label; an IMAGE ad also needs the ad image.
     */
    enum ValidationType {
        TEXT,
        IMAGE
    }

    private NativeAdChecker() {
    }

    static boolean isValid(NativeAdViews views, ValidationType type, boolean logError) {
        boolean valid = views.root != null && views.titleText != null && views.prText != null
                && (type != ValidationType.IMAGE || views.adImage != null);
        if (!valid && logError) {
            ErrorLogger.log(AdErrorCode.ERR_VALIDATION_FAILED_MISSING_VIEWS);
        }
        return valid;
    }

    /**
     * Shown, laid out with a size, and at least partly inside its window.
     */
    static boolean isViewValid(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * True once every view the ad needs has been cleared from the holder.
     */
    static boolean isCompleted(NativeAdViews views, ValidationType type) {
        return views.titleText == null && views.prText == null
                && (type != ValidationType.IMAGE || views.adImage == null);
    }
}
