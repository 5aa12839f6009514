/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: the chained
 * position/title/snippet/icon setters the app calls, plus getters so that a test can read back
 * the markers put on a GoogleMap (stand-in); the icon is not kept.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng posicion;
    private String titulo;
    private String fragmento;

    public MarkerOptions position(LatLng posicion) {
        this.posicion = posicion;
        return this;
    }

    public MarkerOptions title(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public MarkerOptions snippet(String fragmento) {
        this.fragmento = fragmento;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icono) {
        return this;
    }

    public LatLng getPosition() { return posicion; }
    public String getTitle() { return titulo; }
    public String getSnippet() { return fragmento; }
}
