// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the Google Maps SDK
// (not served by any registry). Written from this project's calls only; it is not the library's
// code.
package com.google.android.gms.maps.model;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Unlike the SDK, which throws before the map is initialized, this never checks.
        return new BitmapDescriptor(resourceId);
    }
}
