/*
 * Loads the user's messages through MensajeUsuarioDAL off the main thread and shows them as text
 * rows; sending posts one message in the background and, on success, clears the field and reloads
 * the whole list. The Persona from the intent is used by both tasks and decides which rows count
 * as the user's own.
 */
package com.dalnebex.misturnosmovil;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import bussines.Propiedades;

import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.MensajeUsuario;
import entidad.Persona;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import persistencia.MensajeUsuarioDAL;

/**
 * Messages between the user and the clinic: the list of messages, a text field and a send button.
 */
public class VentanaChat extends AppCompatActivity {

    Persona usr;
    ListView lista;
    EditText txtMensaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventana_chat);

        FirebaseAnalytics.getInstance(this);

        Bundle extras = getIntent().getExtras();
        // Expects a Persona under "DatosUsuario" in the intent extras; started without extras,
        // getExtras returns null and the activity fails here.
        usr = (Persona) extras.get("DatosUsuario");

        lista = (ListView) findViewById(R.id.listaMensajes);
        txtMensaje = (EditText) findViewById(R.id.txtMensaje);

        inicializarToolbar();

        // Loading starts only after the views are found, because completarLista writes into lista
        // when the task finishes.
        new CargarMensajes().execute();
    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Chat ");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    public void enviarMensaje(View view) {
        // The text is trimmed, so a field with only spaces sends nothing; the comparison with ""
        // just tests for an empty string.
        String texto = txtMensaje.getText().toString().trim();
        if (!texto.equalsIgnoreCase("")) {
            new EnviarMensaje(texto).execute();
        }
    }

    /**
     * Each row reads "Yo" or "Clinica", the send date and the text. A message the user sent has
     * the user as desde.
     */
    private void completarLista(ArrayList<MensajeUsuario> mensajes) {
        ArrayList<String> filas = new ArrayList<>();
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yy HH:mm");
        for (int i = 0; mensajes != null && i < mensajes.size(); i++) {
            MensajeUsuario mensaje = mensajes.get(i);
            if (mensaje != null) {
                // A message with no desde counts as the clinic's; own messages are matched by the
                // user's code, not by object identity.
                boolean propio = mensaje.getDesde() != null && mensaje.getDesde().getCodigo() == usr.getUsr().getCodigo();
                String fecha = mensaje.getDateFechaEnvio() != null ? formato.format(mensaje.getDateFechaEnvio()) : "";
                filas.add((propio ? "Yo" : "Clinica") + " " + fecha + "\n" + mensaje.getMensaje());
            }
        }
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, filas));
        // Selects the last row so the list opens at the end of the conversation.
        lista.setSelection(filas.size() - 1);
    }

    class CargarMensajes extends AsyncTask<Void, Void, Void> {
        private ArrayList<MensajeUsuario> mensajes;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; the list is kept in a field because onPostExecute, on
            // the main thread, is what fills the view.
            mensajes = MensajeUsuarioDAL.traer(usr, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void resultado) {
            completarLista(mensajes);
        }
    }

    class EnviarMensaje extends AsyncTask<Void, Void, Void> {
        /**
         * The message is built in the constructor, on the main thread, so its send date is the
         * moment enviarMensaje ran, not when the request runs.
         */
        private MensajeUsuario mensaje = new MensajeUsuario();
        private boolean enviado = false;

        public EnviarMensaje(String texto) {
            mensaje.setMensaje(texto);
            mensaje.setDesde(usr.getUsr());
            mensaje.setClienteId(Propiedades.clienteId);
            mensaje.setDateFechaEnvio(new Date());
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception leaves enviado false, which onPostExecute reports with the alert.
                enviado = MensajeUsuarioDAL.nuevoMensajeUsuario(usr, mensaje);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void resultado) {
            if (enviado) {
                txtMensaje.setText("");
                // On success the whole list is loaded again, so the new message shows as
                // MensajeUsuarioDAL returns it.
                new CargarMensajes().execute();
            } else {
                Auxiliares.showAlertDialog(VentanaChat.this, null, "No se pudo enviar el mensaje. Intente nuevamente mas tarde.", null);
            }
        }
    }
}
