/*
 * Checks whether the installed app should be updated and, if so, asks the user through a dialog.
 * iniciar starts the inner AsyncTask. Its doInBackground sends the installed versionCode to
 * SistemaBLL.validarVersionActualSistema and keeps the level returned. onPostExecute then uses
 * that level on the UI thread to choose the dialog's title and button actions. At level 3 or more,
 * accepting finishes the activity and runs cerrarSesion, which empties the local stores and stops
 * two services. debeActualizarse is a separate check that compares versionName with text
 * downloaded from a configured page.
 */
package com.dalnebex.misturnosmovil.bussines;

import BDInterna.ArchivoBD;
import BDInterna.NotificacionBD;
import BDInterna.PrestadorBD;
import BDInterna.SucursalBD;
import BDInterna.TurnoBD;
import BDInterna.UsuarioBD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalnebex.misturnosmovil.ArgenAd.ServicioAdView;
import com.dalnebex.misturnosmovil.Servicios.ServicioNotificacionesFiltrado;

import entidad.Persona;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import negocio.SistemaBLL;

public class ManejoActualizacionApp {

    /**
     * Used for the files directory, package info, services and dialogs. When an update is reported
     * it is cast to Activity, so it must then be one or a ClassCastException follows.
     */
    private Context context;
    private String versionEnUso;
    private String versionDisponible;


    public ManejoActualizacionApp(Context context) {
        this.context = context;
    }

    /**
     * An AsyncTask instance runs only once, so each call builds a new one; execute has to be
     * called from the main thread.
     */
    public void iniciar() {
        //se dispara un proceso asincrono para no afectar la UI
        new VerificarActualizacionApp().execute();
    }

    /**
     * Overwrites each local store in the files directory with an empty Persona or an empty list,
     * so no saved user or lists remain, then stops the notification and ad services.
     */
    private void cerrarSesion() {
        File directorioArchivos = context.getFilesDir();
        UsuarioBD.grabarArchivo(directorioArchivos, new Persona());
        TurnoBD.grabarArchivo(directorioArchivos, new ArrayList<>());
        NotificacionBD.grabarArchivo(directorioArchivos, new ArrayList<>());
        ArchivoBD.grabarArchivo(directorioArchivos, new ArrayList<>());
        SucursalBD.grabarArchivo(directorioArchivos, new ArrayList<>());
        PrestadorBD.grabarArchivo(directorioArchivos, new ArrayList<>());
        //para el servicio
        pararServicio();
        pararServicioPublicidad();
    }


    private void pararServicio() {
        //se crea el intent
        Intent servicio = new Intent(this.context, ServicioNotificacionesFiltrado.class);
        this.context.stopService(servicio);
    }

    private void pararServicioPublicidad() {
        //se crea el intent
        Intent servicioAd = new Intent(this.context, ServicioAdView.class);
        this.context.stopService(servicioAd);
    }

    /**
     * Returns true only when the downloaded text is non-empty and its number is greater than the
     * installed versionName's; any exception leaves it false. The download in obtenerCodigoFuente
     * blocks the calling thread.
     */
    private boolean debeActualizarse() {
        boolean ban = false;

        try {
            //obtenemos la version disponible
            versionDisponible = obtenerCodigoFuente();

            //obtenemos la version en uso
            versionEnUso = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            // Because of the "" + concatenation, versionEnUso is never null; a null versionName
            // becomes "null", which fails to parse later and gives false.
            if (versionEnUso != null && versionDisponible != null && !versionDisponible.equalsIgnoreCase("")) {
                //las versiones se comparan como numeros
                ban = compararCadenasOptimizado(versionEnUso, versionDisponible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ban;
    }

    /**
     * Este metodo realiza la comparacion entre dos cadenas, si es igual retorna true de lo contrario false
     */
    public boolean compararCadeasDep(String cadena, String cadena2) {
        boolean retorno = false;
        // Either argument null, or lengths that differ, returns false without comparing
        // characters; two empty strings return true.
        if (cadena != null && cadena2 != null) {
            if (cadena.length() == cadena2.length()) {
                for (int i = 0; i < cadena.length(); i++) {
                    if (cadena.charAt(i) != cadena2.charAt(i)) {
                        return retorno;
                    }
                }
                //si el for se completa es que todos los caracteres fueron iguales
                retorno = true;
            }
        }
        return retorno;
    }

    /**
     * Compares versions as whole numbers after removing dots and spaces: "2.3.1" vs "2.4.0"
     * becomes 231 vs 240, so it returns true; equal numbers return false, as does a null argument.
     */
    public boolean compararCadenasOptimizado(String enUso, String disponible) {
        boolean rdo = false;
        if (enUso != null && disponible != null) {
            //se remueven los puntos y espacios de ambas cadenas
            enUso = enUso.replace(".", "");
            enUso = enUso.replace(" ", "");

            disponible = disponible.replace(".", "");
            disponible = disponible.replace(" ", "");

            long disponibleNum = 0;
            long enUsoNum = 0;
            // enUso is parsed first, so if it is not numeric both values stay 0 and the result is
            // false; if only disponible fails, it stays 0.
            try {
                //se convierten las cadenas en enteros
                enUsoNum = Long.parseLong(enUso);
                disponibleNum = Long.parseLong(disponible);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("disponibleNum: " + disponibleNum + " VS  enUsoNum: " + enUsoNum);
            //se verifica si el numero es mayor en comparacion con el actual
            if (disponibleNum > enUsoNum) {
                //entonces debe actualizarse
                rdo = true;

            }
        }
        return rdo;
    }


    /**
     * Downloads the whole body of the page named by the asset property paginaAlojaVersion and
     * returns it as text. Any failure, even midway through reading, returns "" because codigo is
     * assigned only after the loop.
     */
    private String obtenerCodigoFuente() {
        String codigo = "";
        try {
            String urlAConectarse = AssetsProperties.getProperty("paginaAlojaVersion", this.context);
            URL pagina = new URL(urlAConectarse);
            InputStream conn = pagina.openConnection().getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn));//convertimos a informacion legible
            String linea;
            int lineaNum = 0;
            StringBuilder codSB = new StringBuilder();
            while ((linea = in.readLine()) != null) {
                // A newline goes only between lines, so lines "1.2" and "3" yield "1.2\n3" with no
                // trailing newline.
                if (lineaNum > 0) {
                    codSB.append("\n");
                }
                lineaNum++;
                codSB.append(linea);
            }
            //obtenemos el codigo obtenido
            codigo = codSB.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //retornamos el codigo obtenido
        return codigo;
    }

    /**
     * ban and resultadoValidacionActua are written in doInBackground and read in onPostExecute,
     * which AsyncTask runs on the UI thread after the background step ends.
     */
    class VerificarActualizacionApp extends AsyncTask<Void, Void, Void> {
        boolean ban = false;
        private int resultadoValidacionActua;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
        }

        @Override
        protected Void doInBackground(Void... params) {
            // If the package lookup fails, the version stays 0 and is still sent for validation.
            int versionEnUso = 0;
            try {
                //obtenemos la version en uso
                versionEnUso = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultadoValidacionActua = SistemaBLL.validarVersionActualSistema(versionEnUso);
            // Any level above 0 means a dialog is due. 1 is optional. 2 or more adds the mandatory
            // title and makes Mas Tarde close the activity. 3 or more also makes Actualizar finish
            // the activity and clear the session.
            if (resultadoValidacionActua > 0) {
                System.out.println("Debe actualizarse");
                ban = true;
            } else {
                ban = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(aVoid);
            // A closed screen can no longer show the dialog.
            if (ban && !((Activity) context).isFinishing()) {
                String titulo = "Actualizacion Disponible";
                if (resultadoValidacionActua >= 2) {
                    titulo = "Actualizacion Obligatoria Disponible";
                }
                //ahi que mostrar el dialog
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
                dialog.setTitle(titulo);
                // Not cancelable, so a back press or an outside tap cannot dismiss it; the user
                // must pick one of the two buttons.
                dialog.setCancelable(false);
                // Level 3 or more: a failure to open the store is only printed, so finish and
                // cerrarSesion still run either way.
                if (resultadoValidacionActua >= 3) {
                    dialog.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String urlGoogleWallet = AssetsProperties.getProperty("urlPlayStore", context);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogleWallet));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //cierre sesion actual
                            ((Activity) context).finish();
                            cerrarSesion();
                        }
                    });
                } else {
                    // Below level 3 the store is opened, errors are dropped silently, and the
                    // activity and session stay as they are.
                    dialog.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String urlGoogleWallet = AssetsProperties.getProperty("urlPlayStore", context);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogleWallet));
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                // Level 2 or more: postponing closes the current activity; below 2, Mas Tarde only
                // dismisses the dialog.
                if (resultadoValidacionActua >= 2) {
                    dialog.setNegativeButton("Mas Tarde", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    });
                } else {
                    dialog.setNegativeButton("Mas Tarde", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }

                dialog.show();
            }
        }
    }
}
