/*
 * Screen offering two ways to recover a password, by opening either OlvideContrasena or
 * RestablecerContrasenaCodigoQR. Both handlers take a View, the signature that layout onClick
 * bindings require, and each starts its screen on top of this one.
 */
package com.dalnebex.misturnosmovil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TipoRecuperacionContrasena extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipo_recuperacion_contrasena);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        inicializarComponentes();


    }

    private void inicializarToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Fixed title shown with the app icon in the toolbar.
        getSupportActionBar().setTitle("Recuperar Contraseña");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializarComponentes(){
        inicializarToolbar();
    }

    /**
     * Starts OlvideContrasena with no extras, leaving this screen in the back stack.
     */
    public void olvideContrasena(View v){

        Intent intent = new Intent(this, OlvideContrasena.class);
        startActivity(intent);
    }

    public void leerCodigoQR(View v){
        Intent intent = new Intent(this, RestablecerContrasenaCodigoQR.class);
        startActivity(intent);

    }
}
