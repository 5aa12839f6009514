/*
 * Suggestion form. It builds a subject from the app name and the selected suggestion type, and a
 * body with the sender, the text and, when a Persona came in as DatosUsuario, that person's name,
 * code, mails, phones and user. EnviarSugerencia turns line breaks into <br> and hands subject and
 * body to MailBLL on a background thread. It then shows a thank-you alert whose button closes the
 * screen.
 */
package com.dalnebex.misturnosmovil;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Persona;

import negocio.MailBLL;

public class NuevaSugerencia extends AppCompatActivity {

    private static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 12345;
    private Persona usr;
    private Button btnEnviar;
    private EditText txtDe;
    private EditText txtSugerencia;
    private Spinner cmbTipoSugerencia;

    public NuevaSugerencia(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nueva_sugerencia);
        FirebaseAnalytics.getInstance(this);

        Bundle extras = getIntent().getExtras();
        // Persona passed by the caller under DatosUsuario; if it is null, the personal block is
        // left out of the message.
        usr = (Persona) extras.get("DatosUsuario");

        inicializarComponentes();
    }

    private void inicializarComponentes(){
        inicializarToolbar();

        btnEnviar = (Button) findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarSugerencia();
            }
        });

        txtDe = (EditText) findViewById(R.id.txtDe);

        txtSugerencia = (EditText) findViewById(R.id.txtSugerencia);

        cmbTipoSugerencia =(Spinner) findViewById(R.id.cmbTipoSugerencia);
        // The spinner's options come from the sugerencias array resource, using the platform's
        // standard item and dropdown layouts.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sugerencias, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbTipoSugerencia.setAdapter(adapter);
    }

    private void inicializarToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sugerencias");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void enviarSugerencia(){
        try{
            String de = txtDe.getText().toString();
            String motivo = cmbTipoSugerencia.getSelectedItem().toString();
            String textoSugerencia = txtSugerencia.getText().toString();

            // The subject is the app name, four spaces, then the selected type text.
            String subject = getResources().getString(R.string.app_name) + "    " + motivo;
            String message = "De: " + de + " - \n\n";
            message = message + textoSugerencia;
            message = message + "\n----\n";

            // Person details are appended only when a Persona was passed in, and the user line
            // only when that Persona also has a Usr.
            if(usr != null){
                message = message + "Persona: " + usr.getApellido() + ", " + usr.getNombre() + " - " + usr.getCodigo() + "\n";
                message = message + "Mail: " + usr.obtenerMails(-1) + "\n";
                message = message + "Celular: " + usr.obtenerCelulares(-1) + "\n";
                if(usr.getUsr() != null)
                    message = message + "Usuario: " + usr.getUsr().getNombreCompleto() + ". - " + usr.getUsr().getCodigo() + "\n";
            }

            // The closing "----" pairs with the earlier "\n----\n", so the person block sits
            // between two separator lines.
            message = message + "----";
            new EnviarSugerencia(subject,message).execute();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    class EnviarSugerencia extends AsyncTask<Void, Void, Void> {
        private String asunto;
        private String mensaje;

        public EnviarSugerencia(String subject, String message){
            asunto = subject;
            mensaje = message;
        }

        @Override
        protected void onPreExecute() {System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());}

        @Override
        protected Void doInBackground(Void... voids) {
            // Each \n becomes <br>, so the text is sent with HTML line breaks.
            mensaje = mensaje.replace("\n", "<br>");
            // Passes the activity's usr, which may be null when no Persona was given.
            MailBLL.insertarMailSugerencia(usr, asunto, mensaje);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            // Shown whenever doInBackground returns; pressing the button finishes the activity.
            Auxiliares.showAlertDialog(NuevaSugerencia.this, null, "Su sugerencia a sido enviada con exito. \nMuchas Gracias!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    NuevaSugerencia.this.finish();
                }
            });
        }
    }
}
