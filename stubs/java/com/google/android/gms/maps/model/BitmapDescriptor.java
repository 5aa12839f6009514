/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: the marker icon.
 * Here it only keeps the hue of a default marker (see BitmapDescriptorFactory).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float tono;

    BitmapDescriptor(float tono) {
        this.tono = tono;
    }

    /** Read-back for tests: the hue the default marker was asked for. */
    public float getTono() {
        return tono;
    }
}
