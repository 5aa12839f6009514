/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (a map renderer and tile
 * service). Nothing is drawn and nothing is fetched: the map keeps the markers and the camera's
 * zoom that the app puts on it, so that they can be read back with the getters below.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final List<MarkerOptions> marcadores = new ArrayList<>();
    private float zoomCamara;

    GoogleMap() {
    }

    public void setMapType(int tipoMapa) {
    }

    public void setMyLocationEnabled(boolean miUbicacion) {
    }

    public void addMarker(MarkerOptions marcador) {
        marcadores.add(marcador);
    }

    public void addPolyline(PolylineOptions polilinea) {
    }

    public void animateCamera(CameraUpdate movimiento) {
        this.zoomCamara = movimiento.zoom;
    }

    // Read-back for tests.
    public List<MarkerOptions> getMarcadores() { return marcadores; }
    public float getZoomCamara() { return zoomCamara; }
}
