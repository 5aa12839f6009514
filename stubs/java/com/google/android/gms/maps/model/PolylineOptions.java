/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.PolylineOptions: the points of a
 * line, added in order. Nothing is drawn, so they are not kept.
 */
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    public PolylineOptions add(LatLng punto) {
        return this;
    }
}
