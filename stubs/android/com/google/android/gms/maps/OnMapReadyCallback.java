// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps, Play services).
package com.google.android.gms.maps;

/**
 * Told when the map of a SupportMapFragment is ready to be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
