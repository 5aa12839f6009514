/*
 * Startup screen that decides whether the user can skip the login screen. On create it records
 * analytics, fills the shared Propiedades values, then runs ValidarUsuario in the background. That
 * task reads the stored Persona from the app files directory. It re-validates the Persona with the
 * server when internet is available, or accepts it as stored when offline. On success the Persona
 * is written back and handed to Principal with PrimerInicio false; on any other outcome
 * LoginPaciente is opened. In both cases this activity finishes, so it does not remain on the back
 * stack.
 */
package com.dalnebex.misturnosmovil;

import BDInterna.UsuarioBD;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import bussines.Propiedades;

import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.dalnebex.misturnosmovil.bussines.Global;
import com.dalnebex.misturnosmovil.bussines.VerificacionInternet;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Persona;

import negocio.UsuarioBLL;

public class InicioApp extends AppCompatActivity {

    public InicioApp(){

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);
        FirebaseAnalytics.getInstance(this);
        // Runs before the task starts, so Propiedades is already set when the background check
        // begins.
        cargarPropiedades();
        new ValidarUsuario().execute();
    }

    private void cargarPropiedades(){
        Propiedades.sistema = Global.getSistema(this);
        try {
            // clienteId is parsed from a string resource; if the text is not a valid integer the
            // exception is printed and clienteId keeps whatever value it had before.
            Propiedades.clienteId = Integer.parseInt(getResources().getString(R.string.clienteId));
            System.out.println("ClienteId: "+Propiedades.clienteId );
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    class ValidarUsuario extends AsyncTask<Void, Void, Void> {
        /**
         * Result of the check: ban true means usr holds the Persona to continue with. Both fields
         * are written in doInBackground and read in onPostExecute.
         */
        boolean ban = false;
        Persona usr= null;

        @Override
        protected void onPreExecute() {System.out.println("INICIOOO AsyncTask!!!!! ::: "+getClass());}

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Persona persona = UsuarioBD.leerArchivo(InicioApp.this.getFilesDir());
                // A stored record with no Usr counts as not logged in, the same as having no file
                // at all.
                if ((persona != null) && persona.getUsr() != null) {
                    try {
                        if (VerificacionInternet.verificarInternet(InicioApp.this)) {
                            // The server's answer replaces persona; a null return means the stored
                            // credentials were rejected, which sends the user to login.
                            if ((persona = UsuarioBLL.validarUsuario(persona, Auxiliares.obtenerMetaDatos(InicioApp.this))) != null) {
                                ban = true;
                                usr= persona;
                            }
                            else
                                ban = false;
                        }
                        else{
                            // Without a connection the stored Persona is accepted unchecked, so
                            // the app can still start offline.
                            ban = true;
                            usr= persona;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ban = false;
                    }
                }
                else
                    ban = false;
            }catch(Exception ex){
                // If reading the file throws, ban keeps its initial false, so onPostExecute opens
                // the login screen.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            if(ban){
                // Saves the Persona returned by the server, or the unchanged stored one when
                // offline, before passing it to Principal.
                UsuarioBD.grabarArchivo(InicioApp.this.getFilesDir(), usr);
                Intent intent = new Intent(InicioApp.this, Principal.class);
                intent.putExtra("DatosUsuario", usr);
                intent.putExtra("PrimerInicio", false);
                InicioApp.this.startActivity(intent);
                InicioApp.this.finish();
            }
            else{
                Intent intent = new Intent(InicioApp.this, LoginPaciente.class);
                InicioApp.this.startActivity(intent);
                InicioApp.this.finish();
            }
        }
    }
}
