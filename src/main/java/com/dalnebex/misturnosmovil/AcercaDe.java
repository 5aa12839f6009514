/*
 * About screen that sets its layout, obtains the Firebase Analytics instance for the activity, and
 * fills the toolbar with the app name as title and the installed version name as subtitle.
 */
package com.dalnebex.misturnosmovil;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * About screen: the layout shows the app name, and the toolbar the installed version.
 */
public class AcercaDe extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);

        FirebaseAnalytics.getInstance(this);

        inicializarToolbar();
    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Acerca de " + getResources().getString(R.string.app_name));
        // getPackageInfo declares a checked exception for a package name it cannot find; on any
        // failure the error is printed and the toolbar simply has no subtitle.
        try {
            getSupportActionBar().setSubtitle("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }
}
