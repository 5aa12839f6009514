/*
 * Lets the user pick one study (Estudio) from a study group at a branch and hands it back to the
 * caller as an activity result. onCreate takes the user, branch and group from the extras;
 * inicializar then starts CargarEstudios, which fetches the studies via EstudioBLL in the
 * background and converts them to rows with listadoAItemEstudio. Typing in the search box starts a
 * BusquedaFiltrado that filters the loaded estudios and redraws the list. Unlike the specialty
 * picker, a single result is not chosen automatically and no count is returned.
 */
package com.dalnebex.misturnosmovil.Interfaz.Wizzards;

import AuxiliaresListaEntidad.ItemEstudio;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemEstudioAdapter;
import com.dalnebex.misturnosmovil.R;

import entidad.Estudio;
import entidad.GrupoEstudio;
import entidad.Persona;
import entidad.Sucursal;

import java.util.ArrayList;

import negocio.EstudioBLL;

public class EstudiosWizzard extends AppCompatActivity {
    private ListView lista;
    private ArrayList<Estudio> estudios;
    /**
     * Rows the adapter displays; each task replaces this reference with a new list rather than
     * changing the old one.
     */
    private ArrayList<ItemEstudio> listaEstudios;
    private Persona usr;
    private Sucursal sucursal;
    private boolean isWizzard;
    private String tituloActivity;
    private String tituloEncabezado;

    private GrupoEstudio grupoEstudio;

    private ItemEstudioAdapter adaptador;
    private BusquedaFiltrado busqueda;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_wizzard);

        Bundle bundle = getIntent().getExtras();
        usr = (Persona) bundle.get("DatosUsuario");
        sucursal = (Sucursal) bundle.get("sucursal");
        // Both the branch and the group are needed to load anything; either one missing leaves the
        // list empty.
        grupoEstudio = (GrupoEstudio) bundle.get("grupoEstudio");
        isWizzard = (boolean) bundle.get("isWizzard");
        tituloActivity = (String) bundle.get("tituloActivity");
        tituloEncabezado = (String) bundle.get("tituloEncabezado");

        this.inicializar();

    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(this.tituloActivity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar() {
        this.inicializarToolbar();

        lista = (ListView) findViewById(R.id.lista);

        // Only in wizard mode does a tap pick a study and close the activity.
        if (isWizzard) {
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // The position is checked against the current list, because a filter task may
                    // have replaced it with a shorter one after the list was drawn.
                    if(listaEstudios != null && position >= 0 && position < listaEstudios.size() && listaEstudios.get(position) != null){

                        Estudio estudio = listaEstudios.get(position).getEst();

                        if (estudio != null) {
                            finalizarWithResult(estudio,false);
                        }else{
                            Toast.makeText(getApplicationContext(),"Debes elegir una especialidad", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"Debes seleccionar una especialidad", Toast.LENGTH_LONG).show();
                    }

                }
            });

        }

        System.out.println("tituloEncabezado: " + tituloEncabezado);
        TextView txtTitulo = (TextView) findViewById(R.id.txtTitulo);
        txtTitulo.setText(tituloEncabezado);

        // Loading needs both codes; if either object is missing no task runs and the list has no
        // adapter.
        if (sucursal != null && grupoEstudio != null) {
            int sucId = sucursal.getCodigo();
            int grupoId = grupoEstudio.getCodigo();
            System.out.println("CARGANDOO ESPECIALIDADESS: " + sucId);
            new CargarEstudios(sucId, grupoId).execute();
        } else {
            System.out.println("SUCURSALLL ES NULLL");
        }
    }

    /**
     * Always finishes with RESULT_OK; a back press is told apart by a null "estudio" and "irAtras"
     * set to true.
     */
    private void finalizarWithResult(Estudio pEstudio, boolean pIrAtras){
        Intent returnIntent = new Intent();

        returnIntent.putExtra("estudio",pEstudio);
        returnIntent.putExtra("irAtras",pIrAtras);

        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_ventana_turnos, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Every text change creates and runs a new filter task; returning false keeps the
        // SearchView's default behaviour.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                EstudiosWizzard.this.busqueda = new BusquedaFiltrado(query);
                EstudiosWizzard.this.busqueda.execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                EstudiosWizzard.this.busqueda = new BusquedaFiltrado(newText);
                EstudiosWizzard.this.busqueda.execute();
                return false;
            }

        });
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // The first back press closes an expanded search box; only when it is already
            // iconified does back return the null result and close the activity.
            if (searchView != null) {
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                    searchView.onActionViewCollapsed();
                } else {
                    finalizarWithResult(null,true);
                    super.onBackPressed();
                }
            } else {
                finalizarWithResult(null,true);
                super.onBackPressed();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The branch is passed to the adapter together with the rows.
     */
    private void completarLista() {
        adaptador = new ItemEstudioAdapter(this, this.listaEstudios, sucursal);
        lista.setAdapter(adaptador);
    }


    /**
     * Turns studies into list rows, skipping null entries and keeping order; a null list gives an
     * empty result.
     */
    public ArrayList<ItemEstudio> listadoAItemEstudio(ArrayList<Estudio> list) {
        ArrayList<ItemEstudio> result = new ArrayList<ItemEstudio>();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {

                if (list != null)
                    if (list.get(i) != null) {
                        // Concatenating with "" turns a null name or mutual name into the text
                        // "null" instead of throwing.
                        String nombre = "" + list.get(i).getNombre();
                        String mutualNom = "" + list.get(i).getMutualNom();
                        result.add(new ItemEstudio(list.get(i).getCodigo(), nombre, mutualNom, list.get(i)));
                    }

            }
        }

        return result;
    }

    /**
     * Filters the loaded studies with EstudioBLL.filtrar using the query text, then rebuilds the
     * list.
     */
    class BusquedaFiltrado extends AsyncTask<Void, Void, Void> {
        private String filtro;
        public BusquedaFiltrado(String filtro) {
            this.filtro = filtro;
        }

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            // Cleared on the UI thread before the background step, so if filtering throws the list
            // is redrawn empty.
            EstudiosWizzard.this.listaEstudios = new ArrayList<ItemEstudio>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Always filters the full estudios list, so deleting characters from the query
                // widens the results again.
                ArrayList<Estudio> estudiosFiltrados = EstudioBLL.filtrar(estudios, this.filtro);
                listaEstudios = listadoAItemEstudio(estudiosFiltrados);

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            completarLista();
        }
    }

    /**
     * Fetches the studies of one group at one branch while a progress dialog is shown.
     */
    class CargarEstudios extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private int sucursalId;
        private int grupoEstudioId;

        public CargarEstudios(int sucId, int grupoId) {
            this.sucursalId = sucId;
            this.grupoEstudioId = grupoId;
        }
        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            dialog = new ProgressDialog(EstudiosWizzard.this);
            dialog.setMessage("Cargando Estudios...");
            dialog.show();
            listaEstudios = new ArrayList<ItemEstudio>();

        }
        @Override
        protected Void doInBackground(Void... params) {
            long ini = System.currentTimeMillis();

            System.out.println("--------------------Cargar Estudios-----------------------");
            // Fetches on the background thread; the elapsed time is printed afterwards.
            estudios = EstudioBLL.traer(usr,this.sucursalId, this.grupoEstudioId);

            long fin = System.currentTimeMillis();
            long tiempo = fin - ini;
            System.out.println("Fin traerEspecialidadesPorPrestadores: "+tiempo);

            ini = System.currentTimeMillis();
            // Converted here as well so that the UI thread only has to attach the adapter.
            listaEstudios = listadoAItemEstudio(estudios);
            tiempo = System.currentTimeMillis() - ini;
            System.out.println("Fin listadoAItemEspecialidad: "+tiempo);

            System.out.println("--------------------FIINN Cargar Estudios-----------------------");
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            // The list is drawn before the progress dialog is dismissed.
            completarLista();

            if (dialog.isShowing())
                dialog.dismiss();

        }
    }

}
