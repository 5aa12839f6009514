/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.PolylineOptions: the points of a
 * line, added in order; getPoints lets a test read them back.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> puntos = new ArrayList<>();

    public PolylineOptions add(LatLng punto) {
        puntos.add(punto);
        return this;
    }

    public List<LatLng> getPoints() {
        return puntos;
    }
}
