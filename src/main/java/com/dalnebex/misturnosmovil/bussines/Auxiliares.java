package com.dalnebex.misturnosmovil.bussines;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import entidad.MetaDatos;

/**
 * Dialogs and device data shared by the screens.
 */
public class Auxiliares {

    /**
     * Not cancelable, so the dialog closes only through Aceptar, which runs onAceptar (may be
     * null).
     */
    public static void showAlertDialog(Context context, String titulo, String mensaje, DialogInterface.OnClickListener onAceptar) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(titulo).setMessage(mensaje).setCancelable(false).setPositiveButton("Aceptar", onAceptar).show();
    }

    /**
     * Device and app data sent at login. The app version stays null if the package lookup fails.
     */
    public static MetaDatos obtenerMetaDatos(Context context) {
        MetaDatos metaDatos = new MetaDatos();
        metaDatos.setSistemaOperativo("Android");
        metaDatos.setVersionSistemaOperativo(Build.VERSION.RELEASE);
        metaDatos.setModelo(Build.MANUFACTURER + " " + Build.MODEL);
        try {
            metaDatos.setVersionAplicacion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaDatos;
    }
}
