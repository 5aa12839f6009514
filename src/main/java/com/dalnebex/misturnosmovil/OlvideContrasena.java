/*
 * Password recovery in two steps. BuscarUsuario looks up the typed user name; on success the
 * person's contact methods are listed as checkboxes and the hidden pnlSiguiente panel is shown.
 * The checkboxes act as a single choice, because checking one unchecks the others.
 * EnviarContrasena reads the checked tag and queues a recovery mail if the tag contains "@", or an
 * SMS otherwise. The activity closes only after a successful send is acknowledged. The Persona
 * found by the search is kept in usr, which both tasks share.
 */
package com.dalnebex.misturnosmovil;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Persona;

import java.util.HashMap;

import negocio.MailBLL;
import negocio.SmsBLL;
import negocio.UsuarioBLL;

public class OlvideContrasena extends AppCompatActivity {

    private EditText txtUsuario;
    private Button btnBuscar, btnEnviar;
    private RelativeLayout pnlSiguiente;
    /**
     * Set by BuscarUsuario and read by EnviarContrasena. It is null until a search succeeds and is
     * reset to null when a search fails.
     */
    private Persona usr = null;

    public OlvideContrasena(){
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_olvide_contrasena);
        FirebaseAnalytics.getInstance(this);
        inicializar();
    }

    private void inicializarToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Recuperacion Contraseña");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar(){
        inicializarToolbar();

        txtUsuario = (EditText) findViewById(R.id.txtUsuario);

        btnBuscar = (Button) findViewById(R.id.btnBuscar);
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BuscarUsuario().execute();
            }
        });

        pnlSiguiente = (RelativeLayout) findViewById(R.id.pnlSiguiente);
        // The send step stays hidden until a user has been found.
        pnlSiguiente.setVisibility(View.GONE);

        btnEnviar = (Button) findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If pressed before any successful search, usr is null and the task reports its
                // preset failure message.
                new EnviarContrasena().execute();
            }
        });
    }

    private void cargarMetodosContacto(Persona persona){
        // Each map key becomes a checkbox tag, which EnviarContrasena later uses as the
        // destination; each value becomes the visible label.
        HashMap<String,String> metodosContacto = persona.obtenerMetodosContacto();
        LinearLayout listaMetodos = (LinearLayout) findViewById(R.id.pnlMetodosContacto);
        // Removes the previous search's boxes, so a new search replaces the list instead of
        // appending to it.
        listaMetodos.removeAllViews();
        for(String key: metodosContacto.keySet())
            listaMetodos.addView(createCheckBox(key, metodosContacto.get(key)));
    }

    private CheckBox createCheckBox(String tag, String text){
        CheckBox chb = new CheckBox(this);
        chb.setText(text);
        chb.setTag(tag);
        chb.setTextSize(16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds 12 pixels of space above each box; setMargins takes pixel values.
        params.setMargins(0, 12, 0, 0);
        chb.setLayoutParams(params);
        chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(compoundButton != null && compoundButton.getTag() != null){
                    // Only checking a box clears the others; unchecking leaves the rest alone, so
                    // zero boxes may end up checked.
                    if(b)
                        uncheckAllOtherCheckBox(compoundButton.getTag().toString());
                }
            }
        });
        return chb;
    }

    private void uncheckAllOtherCheckBox(String tag){
        LinearLayout listaMetodos = (LinearLayout) findViewById(R.id.pnlMetodosContacto);
        for(int i = 0 ; i < listaMetodos.getChildCount(); i++){
            View vista = listaMetodos.getChildAt(i);
            if(vista != null && vista instanceof CheckBox){
                CheckBox chb = (CheckBox) vista;
                // Tags are compared ignoring case; every other CheckBox child is unchecked.
                if(!chb.getTag().toString().equalsIgnoreCase(tag))
                    chb.setChecked(false);
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Passing 0 as flags hides the keyboard without any extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the tag of the first checked box in layout order, or null when no box is checked.
     */
    private String obtenerMetodoContactoSeleccionado(){
        LinearLayout listaMetodos = (LinearLayout) findViewById(R.id.pnlMetodosContacto);
        for(int i = 0 ; i < listaMetodos.getChildCount(); i++){
            View vista = listaMetodos.getChildAt(i);
            if(vista != null && vista instanceof CheckBox){
                CheckBox chb = (CheckBox) vista;
                if(chb.isChecked())
                    return chb.getTag().toString();
            }
        }
        return null;
    }

    class BuscarUsuario extends AsyncTask<Void, Void, Void> {
        private String msj = null, usuario;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());
            // Read on the main thread before the background lookup starts.
            usuario= txtUsuario.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                usr = UsuarioBLL.buscarUsuario(usuario);
                if(usr == null) msj="Error usuario no encontrado";
            } catch (Exception ex) {
                usr = null;
                // String.valueOf turns a null message into "null", and the server prefix is
                // removed so only the inner cause is shown.
                msj=String.valueOf(ex.getMessage()).replace("Server was unable to process request. ---> ","");
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            // msj and a found user are mutually exclusive, since both error paths leave usr null,
            // so either the alert or the panel appears.
            if(msj != null)
                Auxiliares.showAlertDialog(OlvideContrasena.this,null,msj,null);
            if(usr != null) {
                cargarMetodosContacto(usr);
                pnlSiguiente.setVisibility(View.VISIBLE);
            }
            // Runs after every search, whether it succeeded or not.
            OlvideContrasena.hideKeyboard(OlvideContrasena.this);
        }
    }

    class EnviarContrasena extends AsyncTask<Void, Void, Void> {
        /**
         * exito decides whether the alert's button closes the screen. It is set only after the
         * mail or SMS call returns without throwing.
         */
        private String msj = "", metodoContacto = null;
        private boolean exito = false;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());
            // The selection is read on the main thread, since doInBackground must not touch the
            // checkboxes.
            metodoContacto = obtenerMetodoContactoSeleccionado();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This preset failure text remains when usr is null or the send throws; in those cases
            // exito stays false.
            msj = "No se pudo enviar enviar su contraseña. Intente nuevamente mas tarde.";
            try {
                if(usr != null){
                    if(metodoContacto != null){
                        // A tag containing @ is treated as a mail box and any other tag as a phone
                        // number for SMS.
                        if(metodoContacto.contains("@")) {
                            MailBLL.insertarMailRecuperacionContraseña(usr, metodoContacto);
                            exito = true;
                            msj = "En unos instantes recibira un mail con su contraseña a la casilla seleccionada";
                        } else {
                            SmsBLL.insertarSmsRecuperacionContraseña(usr, metodoContacto);
                            exito = true;
                            msj = "En unos instantes recibira un Mensaje con su contraseña al telefono seleccionado";
                        }
                    } else
                        msj="Por favor, seleccione un metodo de contacto";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            // msj always holds text by this point, so an alert follows every attempt; its button
            // closes the activity only when exito is true.
            if(msj != null)
                Auxiliares.showAlertDialog(OlvideContrasena.this, null, msj, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(exito) OlvideContrasena.this.finish();
                    }
                });
        }
    }

}
