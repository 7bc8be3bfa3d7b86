// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps SDK (not
// served by any registry). Written from this project's calls only; it is not the library's code.
package com.google.android.gms.maps.model;

/**
 * A marker icon, kept as its drawable resource id.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The SDK's descriptor is opaque and has no such getter.
     */
    public int getResourceId() {
        return resourceId;
    }
}
