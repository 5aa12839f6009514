/*
 * Shows one person's reports in the folder they pick. On start the person comes from the
 * "DatosUsuario" extra and Busqueda loads all their reports into informes off the UI thread. When
 * loading ends, the type of each report is sent to the folder chooser. The chosen type comes back
 * in onActivityResult, which copies the matching reports into informesTipo and rebuilds the shown
 * rows. The search box filters informesTipo again, and a tap on a row opens DetalleInforme.
 */
package com.dalnebex.misturnosmovil;

import AuxiliaresListaEntidad.ItemInforme;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemInformeAdapter;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.TipoInformeWizzard;
import com.dalnebex.misturnosmovil.Servicios.ServicioNotificacionesFiltrado;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import entidad.Informe;
import entidad.Persona;
import entidad.TipoInforme;

import java.util.ArrayList;

import negocio.InformeBLL;

/**
 * Lists the patient's reports. The reports are grouped in folders by type: TipoInformeWizzard
 * picks the folder, and this screen shows the reports in it. Tapping a row opens DetalleInforme.
 */
public class VentanaInformes extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Tells the folder chooser's result apart in onActivityResult.
     */
    private static final int REQUEST_TIPO_INFORME = 601;
    ListView lista;
    /**
     * All loaded reports, written by Busqueda; null until loading ends.
     */
    private ArrayList<Informe> informes;
    /**
     * Reports of the chosen folder and the base of every search; while it is null, typing in the
     * search box does nothing.
     */
    private ArrayList<Informe> informesTipo;
    /**
     * Rows in the list; onItemClick indexes it by position, so completarLista must run after each
     * reassignment to keep the adapter in step.
     */
    private ArrayList<ItemInforme> listaInformes;
    private ItemInformeAdapter adaptador;
    Persona usr;
    private SearchView searchView;
    private Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventana_informes);

        FirebaseAnalytics.getInstance(this);

        Bundle extras = getIntent().getExtras();
        // usr is later passed both to the load and to DetalleInforme.
        usr = (Persona) extras.get("DatosUsuario");

        lista = (ListView) findViewById(R.id.lista);
        lista.setOnItemClickListener(this);

        inicializarToolbar();

        ServicioNotificacionesFiltrado.setUpdateListenerInformes(this);
        // One Picasso instance is shared by every adapter that completarLista builds.
        picasso = PicassoHandler.picassoBuilder(this);

        // The folder chooser is opened only from onPostExecute, after loading ends.
        new Busqueda().execute();
    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Mis Informes ");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    /**
     * Opens the folder chooser with the type of every report; a report without type goes to the
     * "OTROS" folder.
     */
    private void abrirTiposInforme() {
        ArrayList<TipoInforme> tiposInforme = new ArrayList<>();
        // The null check on informes lets the chooser open with an empty list if loading gave
        // nothing; null reports are skipped.
        for (int i = 0; informes != null && i < informes.size(); i++) {
            if (informes.get(i) != null) {
                tiposInforme.add(informes.get(i).obtenerTipoInforme());
            }
        }
        Intent intent = new Intent(this, TipoInformeWizzard.class);
        intent.putExtra("tiposInforme", tiposInforme);
        intent.putExtra("isWizzard", true);
        intent.putExtra("tituloActivity", "Mis Informes");
        intent.putExtra("tituloEncabezado", "Seleccione una carpeta");
        // The choice returns to onActivityResult under REQUEST_TIPO_INFORME.
        startActivityForResult(intent, REQUEST_TIPO_INFORME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TIPO_INFORME) {
            // Leaving the folder chooser with Back leaves this screen too.
            if (resultCode != RESULT_OK || data == null || data.getBooleanExtra("irAtras", false)) {
                finish();
                return;
            }
            TipoInforme tipoInforme = (TipoInforme) data.getSerializableExtra("tipoInforme");
            informesTipo = new ArrayList<>();
            for (int i = 0; i < informes.size(); i++) {
                // Types are matched by name ignoring case, so a chosen "Laboratorio" keeps a
                // report typed "LABORATORIO".
                if (informes.get(i) != null && informes.get(i).obtenerTipoInforme().getNombreModelo().equalsIgnoreCase(tipoInforme.getNombreModelo())) {
                    informesTipo.add(informes.get(i));
                }
            }
            getSupportActionBar().setTitle(tipoInforme.getNombreModelo());
            listaInformes = InformeBLL.listadoAItemInforme(informesTipo, true);
            completarLista();
        }
    }

    private void completarLista() {
        // A new adapter is built on each call, so the list always shows the current listaInformes.
        adaptador = new ItemInformeAdapter(this, listaInformes, picasso);
        lista.setAdapter(adaptador);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap before any folder is chosen, or on a null row, does nothing.
        if (listaInformes != null && position >= 0 && position < listaInformes.size() && listaInformes.get(position) != null) {
            Intent intent = new Intent(this, DetalleInforme.class);
            intent.putExtra("DatosUsuario", usr);
            intent.putExtra("informeId", listaInformes.get(position).getInforme().getCodigo());
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ventana_informes, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting applies the same filter as typing.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the reports of the chosen folder already in memory.
                if (informesTipo != null) {
                    // Each change filters from informesTipo rather than from the shown rows, so
                    // deleting characters brings reports back.
                    listaInformes = InformeBLL.listadoAItemInforme(InformeBLL.filtrar(informesTipo, newText), true);
                    completarLista();
                }
                // Returning false lets the SearchView also run its default handling.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open search view; otherwise it goes back to the folder chooser.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchView != null && !searchView.isIconified()) {
                searchView.setIconified(true);
                searchView.onActionViewCollapsed();
            } else {
                // Back never leaves directly; the screen finishes only when the chooser returns
                // without a choice.
                abrirTiposInforme();
            }
            // Returning true consumes Back, so the default handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads every report of the user, then opens the folder chooser.
     */
    class Busqueda extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            dialog = new ProgressDialog(VentanaInformes.this);
            dialog.setMessage("Cargando Informes...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; informes is read only after onPostExecute, which runs
            // on the UI thread.
            informes = InformeBLL.traer(usr, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void resultado) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The chooser opens even when loading returned null or no reports.
            abrirTiposInforme();
        }
    }
}
