/*
 * Changes the logged-in user's password in three stages. First, the form is checked on click
 * against local data. Next, PreguntaSeguridadWizzard must report banVerificar true. Finally, a
 * background task calls UsuarioBLL.cambiarContraseñaUsuario and re-validates the user. On success,
 * the refreshed Persona is saved with UsuarioBD and returned to the caller under "DatosUsuario".
 * The usr field and the text fields are shared between the click handler, the result callback and
 * the task.
 */
package com.dalnebex.misturnosmovil;

import BDInterna.UsuarioBD;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnebex.misturnosmovil.Interfaz.Wizzards.PreguntaSeguridadWizzard;
import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Persona;

import negocio.UsuarioBLL;

public class CambiarContrasena extends AppCompatActivity {


    /**
     * This request code matches the wizard's reply in onActivityResult.
     */
    private static final int RESULT_PREGUNTA_SEGURIDAD = 601;
    /**
     * Replaced by the re-validated Persona after a successful change.
     */
    private Persona usr = null;
    private EditText txtContraseñaActual;
    private EditText txtContraseñaNueva;
    private EditText txtContraseñaNuevaRepetir;
    private Button btnCambiarContraseña;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_contrasena);

        //Obtenemos una instancia para acceder al servicio de Analytics de la app
        FirebaseAnalytics.getInstance(this);

        // The launching Intent must carry a Persona under "DatosUsuario", or this line throws.
        usr = (Persona) getIntent().getExtras().get("DatosUsuario");
        inicializar();
    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Cambiar Contraseña");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }


    private void inicializar() {
        inicializarToolbar();
        this.txtContraseñaActual = (EditText) findViewById(R.id.txtContraseñaActual);
        this.txtContraseñaNueva = (EditText) findViewById(R.id.txtContraseñaNueva);
        this.txtContraseñaNuevaRepetir = (EditText) findViewById(R.id.txtContraseñaNuevaRepetir);
        this.btnCambiarContraseña = (Button) findViewById(R.id.btnCambiarContraseña);

        this.btnCambiarContraseña.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and the first failure shows its message and stops. The
                // current password must be non-blank after trimming, so "   " is rejected.
                if(txtContraseñaActual.getText().toString()!=null && !txtContraseñaActual.getText().toString().trim().equalsIgnoreCase("")){
                    if(txtContraseñaNueva.getText().toString()!=null && !txtContraseñaNueva.getText().toString().trim().equalsIgnoreCase("")){
                        // The two new entries must match exactly, including case.
                        if(txtContraseñaNueva.getText().toString().equals(txtContraseñaNuevaRepetir.getText().toString())) {
                            // Three or more characters are accepted: "abc" passes and "ab" fails.
                            if (txtContraseñaNueva.getText().toString().length() > 2) {
                                // The entry is compared with the password held in the Persona,
                                // ignoring case. Only when every check passes does the
                                // security-question wizard open.
                                if (txtContraseñaActual.getText().toString().equalsIgnoreCase(usr.getUsr().getContraseña())) {
                                    abrirWizzardPreguntaSeguridad();
                                } else if (v.getContext() != null) {
                                    Auxiliares.showAlertDialog(v.getContext(), null, "La contraseña Actual ingresada es Incorrecta", null);
                                }
                            } else if (v.getContext() != null) {
                                Auxiliares.showAlertDialog(v.getContext(), null, "La contraseña debe ser mayor a 3 digitos", null);
                            }
                        }else if(v.getContext()!=null){
                            Auxiliares.showAlertDialog(v.getContext(), null, "Las contraseñas nuevas no coinciden", null);
                        }
                    }else if(v.getContext()!=null){
                        Auxiliares.showAlertDialog(v.getContext(), null, "Por Favor, Ingrese la Nueva Contraseña", null);
                    }
                }else if(v.getContext()!=null){
                    Auxiliares.showAlertDialog(v.getContext(), null, "Por Favor, Ingrese la contraseña Actual", null);
                }
            }
        });
    }

    private void abrirWizzardPreguntaSeguridad(){

        Intent i = new Intent(CambiarContrasena.this, PreguntaSeguridadWizzard.class);

        i.putExtra("DatosUsuario", usr);
        i.putExtra("soloPacientes", true);
        i.putExtra("tituloActivity","Pregunta Seguridad");


        startActivityForResult(i, RESULT_PREGUNTA_SEGURIDAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any non-OK result, such as a cancelled wizard, leaves the screen unchanged with no
        // message.
        if (resultCode == RESULT_OK) {
            if(requestCode==RESULT_PREGUNTA_SEGURIDAD){
                //Recibir resultados de WizzardPreguntaSeguridad.

                Bundle b  = data.getExtras();

                // The wizard must return a Boolean under this key, because it is unboxed in the
                // test below.
                Boolean banVerificar = (Boolean) b.get("banVerificar");

                //Si banVerificar es false no se cambia la contraseña y se muestra un aviso.
                if(banVerificar) {
                    new CambiarContrasenaTask().execute();
                }else{
                    Auxiliares.showAlertDialog(this,null, "Debe verificar correctamente la pregunta de seguridad para cambiar la contraseña.",null);
                }
            }
        }
    }

    /**
     * Hands the refreshed usr back to the caller as the result.
     */
    private void finalizarWithResult(){
        Intent intent = new Intent();

        intent.putExtra("DatosUsuario",usr);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads the fields on the UI thread in onPreExecute, calls the services in doInBackground and
     * shows the outcome in a dialog in onPostExecute.
     */
    class CambiarContrasenaTask extends AsyncTask<Void, Void, Void> {
        private String passVieja;
        private String msj = "";
        private String pass = null;
        private Persona persUsr = null;
        private boolean exito;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());

            // The views are read here, on the UI thread, because they must not be touched from
            // doInBackground.
            passVieja = txtContraseñaActual.getText().toString();

            // The fields are read again after the wizard returns. If they no longer match, pass
            // stays null and the task reports the mismatch.
            if (txtContraseñaNueva.getText().toString().equals(txtContraseñaNuevaRepetir.getText().toString())){
                pass = txtContraseñaNueva.getText().toString();
            }



        }

        @Override
        protected Void doInBackground(Void... params) {
            // This default message covers the case where usr or its user data is null: nothing is
            // sent, and this text is shown.
            msj = "No se pudo cambiar su contraseña";

            if(pass!=null) {
                if (usr != null && usr.getUsr() != null) {
                    try {
                        if (UsuarioBLL.cambiarContraseñaUsuario(usr, usr.getUsr().getCodigo(), passVieja, pass)) {
                            msj = "La contraseña a sido Modificada Correctamente";
                            exito = true;

                            // Stores the new password in the in-memory Persona before
                            // validarUsuario is called with it.
                            usr.getUsr().setContraseña(pass);

                            // If this returns null, the dialog's OK button later just closes the
                            // screen.
                            persUsr = UsuarioBLL.validarUsuario(usr, null);



                        } else {
                            msj = "Problema al Modificar la Contraseña";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // String.valueOf turns a null message into "null". The server's prefix is
                        // stripped from the text shown to the user.
                        msj = "Problema al Modificar la Contraseña: " + String.valueOf(e.getMessage()).replace("El servidor no puede procesar la solicitud. --->", "");
                    }
                }
            }else{
                msj = "Las contraseñas nuevas no coinciden";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());

            if (msj != null){
                Auxiliares.showAlertDialog(CambiarContrasena.this, null, msj, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                       // Only after a successful change does the OK button act. After a failure,
                       // the dialog simply closes and the user stays on this screen.
                       if(exito){
                            if(persUsr!=null){
                                usr = persUsr;

                                // Saves the refreshed user to the app's files directory, then
                                // reads it back from there.
                                UsuarioBD.grabarArchivo(getFilesDir(), usr);
                                persUsr = UsuarioBD.leerArchivo(getFilesDir());

                                finalizarWithResult();
                            }else{
                                // This closes without setResult, so the caller receives Android's
                                // default RESULT_CANCELED.
                                finish();
                            }
                        }
                    }
                });

            }
        }
    }
}
