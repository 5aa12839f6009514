/*
 * Shows a confirmation screen for a new appointment. onCreate reads a Turno and a Persona from the
 * launching intent, inicializar binds the text views, and completarDatos fills them from the
 * Turno. finishWithResult hands the same Turno back to the caller.
 */
package com.dalnebex.misturnosmovil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Persona;
import entidad.Turno;

public class DialogConfirmacionNuevoTurno extends Activity {

   private TextView txtFecha, txtNombreClinica, txtNombreMedico, txtMutual, txtDetalleTurno;
   private Turno turno;
   private Persona usr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_confirmacion_nuevo_turno);
       FirebaseAnalytics.getInstance(this);
        // The launching intent must carry extras, with the appointment under "turno" and the user
        // under "DatosUsuario".
        Bundle par = getIntent().getExtras();
        turno = (Turno) par.get("turno");
        usr = (Persona) par.get("DatosUsuario");
        inicializar();
    }



    private void inicializar() {
        txtFecha = findViewById(R.id.txtFecha);
        txtNombreClinica = findViewById(R.id.txtNombreClinica);
        txtNombreMedico = findViewById(R.id.txtNombreMedico);
        txtMutual = findViewById(R.id.txtMutual);
        txtDetalleTurno = findViewById(R.id.txtDetalleTurno);
        // Must run after every view above is bound, because completarDatos writes to all of them.
        completarDatos();
    }


    private void completarDatos() {
        String fecha = "";
        String nombreClinica = "";
        String nombreMedico = "";
        String mutual = "";

        // With no Turno, every field is set to empty text instead of keeping layout defaults.
        if (turno != null) {

            fecha = turno.obtenerFechaFormateada() != null ? turno.obtenerFechaFormateada() : "";
            // The clinic name comes from the branch (sucursal); it stays empty when the
            // appointment has no branch.
            nombreClinica = turno.getSucursal() != null ? turno.getSucursal().getNombre() : "";
            nombreMedico = turno.getPrestador() != null ? turno.getPrestador().nombre() : "";
            mutual = "Mutual: " + turno.getNombreMutual();
        }
        txtFecha.setText(fecha);
        txtNombreClinica.setText(nombreClinica);
        txtNombreMedico.setText(nombreMedico);
        txtMutual.setText(mutual);
        txtDetalleTurno.setText("");
    }

    /**
     * Returns the Turno under the "turno" key with RESULT_OK, then closes the screen so the
     * caller's result handler runs.
     */
    private void finishWithResult() {
        System.out.println("DEVOLVER RESULTTT");
        Bundle conData = new Bundle();
        conData.putSerializable("turno", turno);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void cancelar(View v) {


    }
}
