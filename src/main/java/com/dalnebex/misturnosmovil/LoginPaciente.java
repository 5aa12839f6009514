/*
 * Login screen. The user name and password typed in the fields are checked by ValidarUsuario on a
 * background thread while a progress dialog is shown. A valid Persona is saved to the files
 * directory and passed to Principal with PrimerInicio true. A rejected login, no internet or an
 * exception shows its message in an alert and leaves the user on this screen. When started with a
 * "usuario" extra, the fields are prefilled and login begins at once. The screen also opens
 * registration, help and password recovery, toggles password visibility, and starts the update
 * check through ManejoActualizacionApp.
 */
package com.dalnebex.misturnosmovil;

import BDInterna.UsuarioBD;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import bussines.Propiedades;

import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.dalnebex.misturnosmovil.bussines.Ayuda;
import com.dalnebex.misturnosmovil.bussines.Global;
import com.dalnebex.misturnosmovil.bussines.ManejoActualizacionApp;
import com.dalnebex.misturnosmovil.bussines.VerificacionInternet;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Persona;
import entidad.Usuario;

import negocio.UsuarioBLL;

public class LoginPaciente extends AppCompatActivity {

    EditText txtUsuario,txtPass;
    ImageButton btnIngresar;
    /**
     * Copied from the text fields in onPreExecute on the main thread, so doInBackground reads
     * plain strings instead of views.
     */
    String nombreUsuario,pass;
    private int cont= 0;
    private static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 678;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_paciente);
        FirebaseAnalytics.getInstance(this);
        txtUsuario = (EditText) findViewById(R.id.txtUsuario);
        txtPass = (EditText) findViewById(R.id.txtPassword);
        btnIngresar = (ImageButton) findViewById(R.id.btnIngresar);
        accionesABotones();

        // bundle is only dereferenced after hasExtra has confirmed that extras exist.
        Bundle bundle = this.getIntent().getExtras();
        if(getIntent().hasExtra("usuario")) {
            Usuario usuario = (Usuario) bundle.get("usuario");
            if (usuario != null) {
                txtUsuario.setText(usuario.getNombreUsuario());
                txtPass.setText(usuario.getContraseña());
                // Logs in automatically with the prefilled credentials, exactly as if the button
                // had been pressed.
                validarUsuario();
            }
        }

        ManejoActualizacionApp appActualizacion = new ManejoActualizacionApp(this);
        appActualizacion.iniciar();
    }

    private void accionesABotones(){
        btnIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarUsuario();
            }
        });
    }

    private void validarUsuario() {
        // A new task is created on each call, because an AsyncTask instance can only be executed
        // once.
        new ValidarUsuario().execute();
    }

    public void registrarPaciente(View v){
        System.out.println("ON CLICK Registrar Paciente: ");
        Intent intent = new Intent(this, RegistrarPaciente.class);
        startActivity(intent);
    }

    /**
     * Called from onPreExecute, so the shared Propiedades values are refreshed before every login
     * attempt.
     */
    private void cargarPropiedades(){
        Propiedades.sistema = Global.getSistema(this);
        try {
            Propiedades.clienteId = Integer.parseInt(getResources().getString(R.string.clienteId));
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void ayuda(View view) {
        System.out.println("ON CLICK ayuda: ");
        Ayuda.abirAyuda(this, "Login");
    }
    public void recuperarContrasena(View view) {
        Intent intent = new Intent(this, TipoRecuperacionContrasena.class);
        startActivity(intent);
    }

    public void mostrarContraseña(View v){
        System.out.println("ON CLICK mostrarContraseña: ");
        // Works as a toggle: a masked field gets its transformation removed to show plain text,
        // and any other field is masked again.
        if (txtPass.getTransformationMethod() instanceof PasswordTransformationMethod)
            txtPass.setTransformationMethod(null);
        else
            txtPass.setTransformationMethod(new PasswordTransformationMethod());
    }

    class ValidarUsuario extends AsyncTask<Void, Void, Void> {
        Persona usr= null;
        private ProgressDialog dialog;
        /**
         * Stays null on success. Any text here is shown as an alert and blocks navigation to
         * Principal.
         */
        String mensaje=null;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOO AsyncTask!!!!! ::: "+getClass());
            nombreUsuario = txtUsuario.getText().toString();
            pass = txtPass.getText().toString();
            cargarPropiedades();

            dialog = new ProgressDialog(LoginPaciente.this);
            dialog.setMessage("Iniciando Sesión...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The connection is checked before building the request, so a missing connection
                // gives a clear message instead of an exception.
                if (VerificacionInternet.verificarInternet(LoginPaciente.this)) {
                    Persona per = new Persona();
                    Usuario usuario = new Usuario();
                    usuario.setNombreUsuario(nombreUsuario);
                    usuario.setContraseña(pass);
                    per.setUsr(usuario);

                    usr = UsuarioBLL.validarUsuario(per, Auxiliares.obtenerMetaDatos(LoginPaciente.this));
                    // The server returning null means a wrong user or password, as opposed to a
                    // thrown error.
                    if(usr == null)
                        mensaje="Error usuario o clave incorrectas";
                }
                else
                    mensaje="Problema de Conexion con Internet";
            } catch (Exception ex) {
                ex.printStackTrace();
                // String.valueOf turns a null exception message into "null". The server prefix is
                // stripped, so "Server was unable to process request. ---> Usuario bloqueado"
                // becomes "Error: Usuario bloqueado".
                mensaje="Error: "+String.valueOf(ex.getMessage()).replace("Server was unable to process request. ---> ","");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            // isShowing is checked so a dialog that is already closed is not dismissed again.
            if (dialog.isShowing())
                dialog.dismiss();
            if(mensaje != null)
               Auxiliares.showAlertDialog(LoginPaciente.this,null,mensaje,null);
            else{
                // Only reached when mensaje is null, which in this code means validarUsuario
                // returned a Persona.
                UsuarioBD.grabarArchivo(LoginPaciente.this.getFilesDir(), usr);
                Intent intent = new Intent(LoginPaciente.this, Principal.class);
                intent.putExtra("DatosUsuario", usr);
                // True here, unlike the startup path which passes false, so Principal can tell a
                // fresh login from an automatic one.
                intent.putExtra("PrimerInicio", true);
                LoginPaciente.this.startActivity(intent);
                LoginPaciente.this.finish();
            }
        }
    }
}
