/*
 * Lets the user choose an in-person or a video-consultation appointment. Either choice opens
 * AgregarTurnoGenerico with the user and a turnoVideoLlamada flag. When that screen returns, this
 * activity passes its "turno" back to its own caller. A cancelled child or the back button also
 * ends with RESULT_OK but with a null turno.
 */
package com.dalnebex.misturnosmovil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import entidad.Persona;
import entidad.Turno;

public class AgregarTurnoSeleccionModalidad extends AppCompatActivity {
    Persona usr;
    /**
     * This request code lets onActivityResult recognise the reply from AgregarTurnoGenerico.
     */
    private static final int RESULT_AGREGAR_TURNO = 503;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modalidadturno);

        // The launching Intent must carry a Persona under "DatosUsuario". Without extras,
        // getExtras() returns null and this line throws.
        this.usr = (Persona) getIntent().getExtras().get("DatosUsuario");
        inicializarComponentes();
    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Modalidad Turno");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }
    private void inicializarComponentes() {
        inicializarToolbar();
    }

    public void agregarTurnoPresencial(View view){
        System.out.println("ON CLICK agregarTurnoPresencial: ");

        Intent i = new Intent(AgregarTurnoSeleccionModalidad.this, AgregarTurnoGenerico.class);

        i.putExtra("DatosUsuario", usr);

        // The false value tells the next screen the appointment is in person. The video handler
        // below sends true.
        i.putExtra("turnoVideoLlamada",false);

        startActivityForResult(i, RESULT_AGREGAR_TURNO);
    }

    public void agregarTurnoVideoConsulta(View view){
        System.out.println("ON CLICK agregarTurnoVideoConsulta: ");

        Intent i = new Intent(AgregarTurnoSeleccionModalidad.this, AgregarTurnoGenerico.class);

        i.putExtra("DatosUsuario", usr);

        i.putExtra("turnoVideoLlamada",true);

        startActivityForResult(i, RESULT_AGREGAR_TURNO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        System.out.println("ON ACTIVITY RESULT SeleccionModalidad!");

        // An OK result with any other request code does nothing, and this screen stays open.
        if (resultCode == RESULT_OK) {
            if(requestCode == RESULT_AGREGAR_TURNO) {
                System.out.println("RESULT_AGREGAR_TURNO!!");
                Bundle b = data.getExtras();

                finishWithResult((Turno) b.get("turno"));
            }

        }else{
            finishWithResult( null);
        }
    }

    /**
     * Always reports RESULT_OK, so the caller must treat a null turno as "nothing added".
     */
    private void finishWithResult(Turno turno) {
        System.out.println("DEVOLVER RESULTTT");
        Bundle conData = new Bundle();
        conData.putSerializable( "turno", turno);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Boton Atrás del celular
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here so the caller receives a null turno instead of the
            // default cancelled result.
            finishWithResult(null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
