/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory: only
 * newLatLngZoom, which DetallesTurno and DetallesClinica call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng objetivo, float zoom) {
        return new CameraUpdate(zoom);
    }
}
