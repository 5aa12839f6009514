/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory: the app
 * only asks for defaultMarker(HUE_GREEN). The hue is in degrees on the colour wheel.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_GREEN = 120.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float tono) {
        return new BitmapDescriptor();
    }
}
