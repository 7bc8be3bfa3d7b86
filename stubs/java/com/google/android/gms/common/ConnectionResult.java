// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services (not served
// by any registry). Written from this project's calls only; it is not the library's code.
package com.google.android.gms.common;

/**
 * Result codes of the services check.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
