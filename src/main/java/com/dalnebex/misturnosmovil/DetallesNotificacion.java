/*
 * Displays one stored notification passed in the Intent and lets the user delete it. onCreate
 * shows empty fields first, then the Detalles task copies the notification's values into four
 * strings and fills the TextViews again when it finishes. Deleting rewrites the notification list
 * that NotificacionBD keeps in the app's files directory, hands the new list to the listener held
 * by ServicioNotificacionesFiltrado and closes the screen.
 */
package com.dalnebex.misturnosmovil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.Servicios.ServicioNotificacionesFiltrado;
import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import BDInterna.NotificacionBD;
import entidad.Notificacion;
import entidad.Persona;

public class DetallesNotificacion extends AppCompatActivity{

    private Persona               usr;
    private Notificacion notificacion;

    /**
     * Display strings shared by recopilarDatos, which fills them in the background task, and
     * completarDatos, which writes them to the views on the UI thread.
     */
    String texto, de, fecha, asunto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_notificacion);
        FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        notificacion  = (Notificacion) extras.get("notificacion");
        usr           = (Persona)    extras.get("DatosUsuario");

        System.out.println("DETALLESSS NOTIFICACIONNNN");
        // toString is called on notificacion directly, so the "notificacion" extra must be present
        // here even though recopilarDatos accepts a null notificacion.
        System.out.println("NOTI: "+notificacion.toString());

        // Starting them empty makes the first completarDatos call below show blank fields.
        texto = "";
        de    = "";
        fecha = "";
        asunto   = "";

        completarDatos();
        // completarDatos runs again from onPostExecute once the strings are set.
        new Detalles().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detalle_notificacion, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // Other menu items go to the superclass handling at the end.
        if(id == R.id.eliminar){
            AlertDialog.Builder builder = new AlertDialog.Builder(DetallesNotificacion.this);
            builder.setTitle("Eliminacion de Mensaje");
            builder.setMessage("¿Esta seguro que desea eliminar el mensaje?");
            builder.setCancelable(false);
            builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Removed from the device's list only; the open messages window shows it at once.
                    ArrayList<Notificacion> notificaciones = NotificacionBD.leerArchivo(getFilesDir());
                    // A null list means nothing could be read; nothing is written and the screen
                    // still closes.
                    if (notificaciones != null) {
                        for (int i = 0; i < notificaciones.size(); i++) {
                            // Only the first entry with an equal codigo is removed, then the loop
                            // stops; if none matches, the unchanged list is still written back.
                            if (notificaciones.get(i).getCodigo() == notificacion.getCodigo()) {
                                notificaciones.remove(i);
                                break;
                            }
                        }
                        NotificacionBD.grabarArchivo(getFilesDir(), notificaciones);
                        // The listener is a static field that may be null, so it is tested before
                        // use.
                        if (ServicioNotificacionesFiltrado.UPDATE_LISTENER_Notificaciones != null)
                            ServicioNotificacionesFiltrado.UPDATE_LISTENER_Notificaciones.actualizarResumen(notificaciones);
                    }
                    // Closes whether or not an entry was found and removed.
                    finish();
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class Detalles extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {


            // recopilarDatos only reads the notification already held in memory; it makes no
            // network or file call.
            recopilarDatos();


            return null;
        }

        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            completarDatos();
        }
    }

    class CancelarTurno extends AsyncTask<Void, Void, Void> {
        private String msj;

        protected Void doInBackground(Void... params) {
            msj = "El turno no se puede cancelar";

            return null;
        }

        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());

            super.onPostExecute(result);

            Auxiliares.showAlertDialog(DetallesNotificacion.this, null, msj, null);
        }
    }




    /**
     * Each field falls back to "" when its source is null, and the sender gets a "DE:  " prefix
     * only when present; a null notification clears all four.
     */
    private void recopilarDatos(){
        if(notificacion != null){
            if(notificacion.getAsunto() != null)
                asunto = ""+notificacion.getAsunto();
            else
                asunto = "";

            if(notificacion.getMensaje() != null)
                texto = ""+notificacion.getMensaje();
            else
                texto = "";
            if(notificacion.obtenerFechaFormateada() != null)
                fecha = ""+notificacion.obtenerFechaFormateada();
            else
                fecha = "";

            if(notificacion.getDe() != null)
                de = "DE:  "+notificacion.getDe();
            else
                de = "";

        }
        else{
            de = "";
            fecha = "";
            texto = "";
            asunto = "";
        }
    }

    /**
     * Concatenating with "" turns each value into a String; the println calls only log the four
     * values.
     */
    private void completarDatos(){

        ((TextView) findViewById(R.id.asunto)).setText(""+asunto);
        ((TextView) findViewById(R.id.texto)).setText(""+texto);
        ((TextView) findViewById(R.id.fecha)).setText(""+fecha);
        ((TextView) findViewById(R.id.de)).setText(de);
        System.out.println("ASUNTO: "+asunto);
        System.out.println("texto: "+texto);
        System.out.println("fecha: "+fecha);
        System.out.println("de: "+de);

    }
}
