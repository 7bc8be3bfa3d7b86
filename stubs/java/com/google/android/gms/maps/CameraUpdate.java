// Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps SDK (not served by any
// registry). Written from this project's calls only; it is not the library's code.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera change: either a new target only or a whole new position.
 */
public final class CameraUpdate {
    private final LatLng target;
    private final CameraPosition position;

    CameraUpdate(LatLng target, CameraPosition position) {
        this.target = target;
        this.position = position;
    }

    /**
     * Gives the position after this change, starting from the current one.
     */
    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition.Builder(current).target(target).build();
    }
}
