/*
 * Stand-in for Google Maps' com.google.android.gms.maps.MapFragment: a platform
 * android.app.Fragment that layouts name with <fragment android:name="...MapFragment">. Its view
 * is an empty frame; getMapAsync hands this fragment's GoogleMap (stand-in) to the callback later
 * on the main thread, as the real call is asynchronous. getMapa lets a test read the map back.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private GoogleMap mapa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getMapa());
            }
        });
    }

    /** The map of this fragment, made on first use. */
    public synchronized GoogleMap getMapa() {
        if (mapa == null) {
            mapa = new GoogleMap();
        }
        return mapa;
    }
}
