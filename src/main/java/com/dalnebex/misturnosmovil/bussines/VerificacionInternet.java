package com.dalnebex.misturnosmovil.bussines;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class VerificacionInternet {

    // Host whose reach means internet; the system property misturnos.hostVerificacionInternet points it elsewhere.
    private static final String HOST_VERIFICACION = System.getProperty("misturnos.hostVerificacionInternet", "www.google.com");


    /**
     * verifica el estado de la red wifi o datos
     */
    private static boolean isNetDisponible(Context context) {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no default network.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * comprobamos el acceso a google.com estara accesible si hay internet
     */
    public static boolean isOnlineNet() {

        try {
            // -c 1 sends one packet and -w 1 caps the wait at about one second. If exec itself
            // throws, the catch returns false without trying DNS.
            Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 -w 1 " + HOST_VERIFICACION);

            int val = p.waitFor();
            boolean reachable = (val == 0);
            if(!reachable){
                reachable = isInternetReachable();
            }
            return reachable;

        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only resolves the name and opens no connection, so a cached DNS answer counts as reachable.
     */
    public static boolean isInternetReachable() {
        System.out.println("isInternetReachable: ");
        try {

            InetAddress address =  InetAddress.getByName(HOST_VERIFICACION);
            System.out.println("isInternetReachable: true");
            return true;

        } catch (UnknownHostException e) {
            System.out.println("isInternetReachable: false");

            return false;
        }

    }


    /**
     * comprueba ambas cosas, disponibilidad de red y acceso online
     */
    public static boolean verificarInternet(Context context) {
        //verificamos el estado de la red
        boolean netDispo = isNetDisponible(context);

        // Runs even when netDispo is false. Both checks block on the network, so call this off the
        // main thread.
        boolean online = isOnlineNet();

        System.out.println("netDisponible: " + netDispo);
        System.out.println("online: " + online);

        //si la conexion esta bien
        if (netDispo && online) {
            return true;
        } else {
            return false;
        }
    }

    public static void mostrarMensajeErrConectividad(Context context) {
        Auxiliares.showAlertDialog(context, null, "Problema de Conexion con Internet", null);
    }

}
