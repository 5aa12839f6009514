/*
 * Lets the user pick one specialty (Especialidad) for a branch and returns it to the calling
 * activity as a result. onCreate reads the caller's extras, and inicializar starts
 * CargarEspecialidades, which fetches specialties through EspecialidadBLL off the UI thread and
 * turns them into list items. Each search-box change starts a BusquedaFiltrado that filters the
 * already loaded especialidades list and rebuilds the adapter. The two list fields are shared
 * between the activity and both tasks, so filtering only finds results once loading has filled
 * especialidades.
 */
package com.dalnebex.misturnosmovil.Interfaz.Wizzards;

import AuxiliaresListaEntidad.ItemEspecialidad;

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

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemEspecialidadesAdapter;
import com.dalnebex.misturnosmovil.R;

import entidad.Especialidad;
import entidad.Persona;
import entidad.Sucursal;
import entidad.TipoPrestador;

import java.util.ArrayList;

import negocio.EspecialidadBLL;

public class EspecialidadesWizzard extends AppCompatActivity {
    private ListView lista;
    /**
     * Full list loaded for the branch; filtering always reads from it and never changes it, so
     * clearing the search restores every entry.
     */
    private ArrayList<Especialidad> especialidades;
    /**
     * Rows currently shown by the adapter; replaced as a whole by each load or filter task rather
     * than edited in place.
     */
    private ArrayList<ItemEspecialidad> listaEspecialidades;
    private Persona usr;
    private Sucursal sucursal;
    /**
     * When false the list is display only: no click listener is attached, so nothing can be picked
     * by tapping.
     */
    private boolean isWizzard;
    private String tituloActivity;
    private String tituloEncabezado;
    private int daTurno;

    private TipoPrestador tipoPrestador;
    private boolean turnoVideoLlamada;

    private ItemEspecialidadesAdapter adaptador;
    private BusquedaFiltrado busqueda;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_wizzard);

        // The "isWizzard" and "daTurno" extras are unboxed to primitives, so the caller must
        // supply both; a missing one makes the cast throw. The two optional extras below default
        // to false and null.
        Bundle bundle = getIntent().getExtras();
        usr = (Persona) bundle.get("DatosUsuario");
        sucursal = (Sucursal) bundle.get("sucursal");
        isWizzard = (boolean) bundle.get("isWizzard");
        tituloActivity = (String) bundle.get("tituloActivity");
        tituloEncabezado = (String) bundle.get("tituloEncabezado");
        daTurno = (int) bundle.get("daTurno");

        if (getIntent().hasExtra("turnoVideoLlamada")) {
            this.turnoVideoLlamada = (boolean) bundle.get("turnoVideoLlamada");
        }
        if (getIntent().hasExtra("tipoPrestador")) {
            this.tipoPrestador = (TipoPrestador) bundle.get("tipoPrestador");
        }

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

        if (isWizzard) {
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // Guards against a tap arriving while a filter task has swapped in a new,
                    // shorter or empty list, so the position could be outside it.
                    if (listaEspecialidades != null && position >= 0 && position < listaEspecialidades.size() && listaEspecialidades.get(position) != null) {
                        Especialidad esp;
                        esp = listaEspecialidades.get(position).getEsp();

                        if (esp != null) {
                            finalizarWithResult(esp, false);
                        } else {
                            Toast.makeText(getApplicationContext(), "Debes elegir una especialidad", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Debes seleccionar una especialidad", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }

        System.out.println("tituloEncabezado: " + tituloEncabezado);
        TextView txtTitulo = (TextView) findViewById(R.id.txtTitulo);
        txtTitulo.setText(tituloEncabezado);

        // Without a branch nothing is loaded and the list keeps no adapter.
        if (sucursal != null) {
            int sucId = sucursal.getCodigo();
            System.out.println("CARGANDOO ESPECIALIDADESS: " + sucId);
            new CargarEspecialidades(sucId).execute();
        } else {
            System.out.println("SUCURSALLL ES NULLL");
        }
    }

    /**
     * Ends the activity with RESULT_OK in every case; callers tell a real choice from a back press
     * by the "irAtras" flag and a null "especialidad".
     */
    private void finalizarWithResult(Especialidad especialidad, boolean pIrAtras) {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("especialidad", especialidad);
        returnIntent.putExtra("irAtras", pIrAtras);
        // Reports how many specialties were loaded before any filtering, or 0 if loading has not
        // finished or returned null.
        if (especialidades != null) {
            returnIntent.putExtra("cantidadEspecialidades", especialidades.size());
        } else {
            returnIntent.putExtra("cantidadEspecialidades", 0);

        }

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_ventana_turnos, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Both submit and every keystroke start a fresh task; returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                EspecialidadesWizzard.this.busqueda = new BusquedaFiltrado(query);
                EspecialidadesWizzard.this.busqueda.execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                EspecialidadesWizzard.this.busqueda = new BusquedaFiltrado(newText);
                EspecialidadesWizzard.this.busqueda.execute();
                return false;
            }

        });
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back first collapses an open search box; only a second back, with the box iconified,
            // closes the activity with irAtras set to true.
            if (searchView != null) {
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                    searchView.onActionViewCollapsed();
                } else {
                    finalizarWithResult(null, true);
                    super.onBackPressed();
                }
            } else {
                finalizarWithResult(null, true);
                super.onBackPressed();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds a new adapter over whatever listaEspecialidades holds at this moment; both tasks call
     * it from onPostExecute on the UI thread.
     */
    private void completarLista() {
        adaptador = new ItemEspecialidadesAdapter(this, this.listaEspecialidades);
        lista.setAdapter(adaptador);
    }

    /**
     * Filters the loaded specialties by case-insensitive substring match. For example, "Card"
     * becomes "card" and matches a name "Cardiología"; an empty filter matches every name because
     * contains("") is always true.
     */
    class BusquedaFiltrado extends AsyncTask<Void, Void, Void> {
        private String filtro;
        private ArrayList<Especialidad> especialidadesFiltradas;
        private int sucursalId;

        public BusquedaFiltrado(String filtro) {
            this.filtro = filtro;
            // Runs on the UI thread at construction, so the shown list is emptied before the
            // background work starts.
            EspecialidadesWizzard.this.listaEspecialidades = new ArrayList<ItemEspecialidad>();
            especialidadesFiltradas = new ArrayList<Especialidad>();

        }

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            if (sucursal != null)
                sucursalId = sucursal.getCodigo();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                System.out.println("LEERR BD INTERNAA CargarEspecialidades");

                // If especialidades is still null or a name is null, the exception is caught below
                // and the list stays as the empty one set in the constructor.
                for (int i = 0; i < especialidades.size(); i++) {

                    String compara = especialidades.get(i).getNombre().toLowerCase();
                    filtro = filtro.toLowerCase();
                    if (compara.contains(filtro)) {
                        especialidadesFiltradas.add(especialidades.get(i));
                    }
                }
                System.out.println("listadoAItemEspecialidad(especialidades); CargarEspecialidades");
                // Converts only the matches, in their original order, into rows for the adapter.
                listaEspecialidades = EspecialidadBLL.listadoAItemEspecialidad(especialidadesFiltradas, false);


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
     * Loads the branch's specialties once, showing a progress dialog until the list is ready.
     */
    class CargarEspecialidades extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private int sucursalId;


        public CargarEspecialidades(int sucId) {
            this.sucursalId = sucId;
        }

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            dialog = new ProgressDialog(EspecialidadesWizzard.this);
            dialog.setMessage("Cargando Especialidades...");
            dialog.show();
            // Starts from an empty list so that an early redraw does not show stale rows.
            listaEspecialidades = new ArrayList<ItemEspecialidad>();

        }

        @Override
        protected Void doInBackground(Void... params) {

            long ini = System.currentTimeMillis();

            System.out.println("--------------------Cargar Especialidades-----------------------");
            // Network or database work: the user, the appointment type (daTurno), the video-call
            // flag and the provider type all narrow the result.
            especialidades = EspecialidadBLL.traer(usr, this.sucursalId, daTurno, turnoVideoLlamada, tipoPrestador);

            long fin = System.currentTimeMillis();
            long tiempo = fin - ini;
            System.out.println("Fin traerEspecialidadesPorPrestadores: " + tiempo);

            ini = System.currentTimeMillis();
            // Runs on the background thread so that conversion cost is also kept off the UI; the
            // timings printed around it measure each step.
            listaEspecialidades = EspecialidadBLL.listadoAItemEspecialidad(especialidades,false);
            tiempo = System.currentTimeMillis() - ini;
            System.out.println("Fin listadoAItemEspecialidad: " + tiempo);

            System.out.println("--------------------FIINN Cargar Especialidades-----------------------");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            // The adapter is filled before the dialog is dismissed, so the list is visible once
            // the dialog disappears.
            completarLista();

            if (dialog.isShowing())
                dialog.dismiss();

            // With a single specialty there is nothing to choose, so it is returned directly
            if (especialidades != null && especialidades.size() == 1) {
                finalizarWithResult(especialidades.get(0), false);
            }


        }
    }

}
