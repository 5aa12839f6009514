/*
 * Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback: MapFragment.getMapAsync
 * hands the GoogleMap to onMapReady.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
