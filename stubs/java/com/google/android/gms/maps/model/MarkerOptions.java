/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: the chained
 * position/title/snippet/icon setters the app calls, plus getters so that a test can read back
 * the markers put on a GoogleMap (stand-in).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng posicion;
    private String titulo;
    private String fragmento;
    private BitmapDescriptor icono;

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
        this.icono = icono;
        return this;
    }

    public LatLng getPosition() { return posicion; }
    public String getTitle() { return titulo; }
    public String getSnippet() { return fragmento; }
    public BitmapDescriptor getIcon() { return icono; }
}
