// Stand-in for net.nend.android.ErrorLogger of the nend ad SDK (not served by any registry), around
// the project's own NativeAdBinder and NativeAdViews. Written from their calls only; it is not the
// SDK's code.
package net.nend.android;

import android.util.Log;

/**
 * Writes SDK errors to the log.
 */
final class ErrorLogger {
    private static final String TAG = "nend";

    private ErrorLogger() {
    }

    static void log(AdErrorCode code) {
        Log.w(TAG, code.name());
    }

    static void log(AdErrorCode code, Throwable throwable) {
        Log.w(TAG, code.name(), throwable);
    }
}
