/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a camera move to a zoom
 * level, made by CameraUpdateFactory and applied by GoogleMap.animateCamera.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
