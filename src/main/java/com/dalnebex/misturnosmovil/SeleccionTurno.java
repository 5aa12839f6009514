/*
 * A menu screen that passes the user from the DatosUsuario extra on to either the appointment list
 * or the generic add-appointment screen. onCreate requires that extra, because getExtras is
 * dereferenced without a check. Each button handler starts its target activity with the same user
 * attached.
 */
package com.dalnebex.misturnosmovil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Persona;

public class SeleccionTurno extends AppCompatActivity {
    Toolbar toolbar;

    Persona usr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccion_turno);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        usr = (Persona)this.getIntent().getExtras().get("DatosUsuario");

        inicializarComponentes();
    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializarComponentes() {
        inicializarToolbar();
    }

    /**
     * Takes a View so it can serve as a click handler. Both handlers pass usr unchanged under the
     * same DatosUsuario key.
     */
    public void listaTurnos(View v){
        System.out.println("ON CLICK LISTA TURNOSS: ");
        Intent intent = new Intent(this, VentanaTurnos.class);
        intent.putExtra("DatosUsuario", this.usr);
        startActivity(intent);
    }

    public void agregarTurnoGenerico(View v){
        System.out.println("ON CLICK AGREGARR TURNOSS: ");
        Intent intent = new Intent(this, AgregarTurnoGenerico.class);
        intent.putExtra("DatosUsuario", this.usr);
        startActivity(intent);
    }
}
