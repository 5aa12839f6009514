/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (a map renderer and tile
 * service). Nothing is drawn and nothing is fetched: the map keeps what the app puts on it (map
 * type, my-location flag, markers, polylines, last camera target and zoom) so that it can be read
 * back with the getters below.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private int tipoMapa = MAP_TYPE_NORMAL;
    private boolean miUbicacion;
    private final List<MarkerOptions> marcadores = new ArrayList<>();
    private final List<PolylineOptions> polilineas = new ArrayList<>();
    private LatLng objetivoCamara;
    private float zoomCamara;

    GoogleMap() {
    }

    public void setMapType(int tipoMapa) {
        this.tipoMapa = tipoMapa;
    }

    public void setMyLocationEnabled(boolean miUbicacion) {
        this.miUbicacion = miUbicacion;
    }

    public void addMarker(MarkerOptions marcador) {
        marcadores.add(marcador);
    }

    public void addPolyline(PolylineOptions polilinea) {
        polilineas.add(polilinea);
    }

    public void animateCamera(CameraUpdate movimiento) {
        this.objetivoCamara = movimiento.objetivo;
        this.zoomCamara = movimiento.zoom;
    }

    // Read-back for tests.
    public int getMapType() { return tipoMapa; }
    public boolean isMyLocationEnabled() { return miUbicacion; }
    public List<MarkerOptions> getMarcadores() { return marcadores; }
    public List<PolylineOptions> getPolilineas() { return polilineas; }
    public LatLng getObjetivoCamara() { return objetivoCamara; }
    public float getZoomCamara() { return zoomCamara; }
}
