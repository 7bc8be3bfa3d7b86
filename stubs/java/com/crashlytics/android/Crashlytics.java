// Stand-in for com.crashlytics.android.Crashlytics (not served by any registry). Written from this
// project's calls only; it is not the library's code.
package com.crashlytics.android;

import android.util.Log;

/**
 * Logs reported exceptions instead of sending them.
 */
public class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
