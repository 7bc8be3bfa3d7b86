// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps SDK (not served by
// any registry). Written from this project's calls only; it is not the library's code.
package com.google.android.gms.maps;

/**
 * Receives the map once it is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
