/*
 * Reads per-build settings from resources on every call: a system number kept as a string, and two
 * boolean flags.
 */
package com.dalnebex.misturnosmovil.bussines;

import android.content.Context;

import com.dalnebex.misturnosmovil.R;

/**
 * Per-build settings read from the app's own resources.
 */
public class Global {

    public static int getSistema(Context context) {
        // The string resource must hold a whole number, or parseInt throws NumberFormatException.
        return Integer.parseInt(context.getResources().getString(R.string.sistema));
    }

    public static boolean isCambioContraseñaObligatorio(Context context) {
        return context.getResources().getBoolean(R.bool.cambioContraseñaObligatorio);
    }

    public static boolean isFiltrarSucursalesPorUbicacion(Context context) {
        return context.getResources().getBoolean(R.bool.filtrarSucursalesPorUbicacion);
    }
}
