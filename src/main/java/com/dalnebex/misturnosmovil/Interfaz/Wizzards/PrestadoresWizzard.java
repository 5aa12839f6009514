/*
 * Shows the providers (Prestador) for a branch and an optional specialty, lets the user filter
 * them by name, and returns the tapped one to the activity that launched it. onCreate reads the
 * filter parameters from intent extras; inicializar chooses the click behaviour according to
 * isWizzard and starts CargarPrestadores. That task fetches the full list through PrestadorBLL off
 * the main thread and keeps it in prestadores. Each search query runs BusquedaFiltrado against
 * that full list, so listaPrestadores mirrors what the adapter shows and click positions index
 * into it. Results go back through finalizarWithResult, with irAtras true only when leaving by the
 * back key.
 */
package com.dalnebex.misturnosmovil.Interfaz.Wizzards;

import AuxiliaresListaEntidad.ItemPrestador;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemPrestadoresAdapter;
import com.dalnebex.misturnosmovil.R;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.squareup.picasso.Picasso;

import entidad.Especialidad;
import entidad.Persona;
import entidad.Prestador;
import entidad.Sucursal;
import entidad.TipoPrestador;

import java.util.ArrayList;

import negocio.PrestadorBLL;

import utils.SearchUtils;

public class PrestadoresWizzard extends AppCompatActivity {

    /**
     * Full unfiltered result of the last load; only CargarPrestadores assigns it, and every search
     * filters from it rather than from the list currently shown.
     */
    private ArrayList<Prestador> prestadores;
    /**
     * Items currently shown. Each load or search replaces the whole list, and the click listeners
     * read it, so its indices must match the adapter's rows.
     */
    private ArrayList<ItemPrestador> listaPrestadores;
    private Picasso picasso;

    private String tituloActivity;
    private String tituloEncabezado;
    private Persona usr;

    private Sucursal sucursal;
    private Especialidad especialidad;

    private ItemPrestadoresAdapter adaptador;
    private ListView lista;

    private BusquedaFiltrado busqueda;
    private SearchView searchView;


    private boolean isWizzard;
    private int daTurno;
    private boolean turnoVideoLlamada;
    private TipoPrestador tipoPrestador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_wizzard);

        //Levanto los datos de la ventana anterior
        Bundle extras = getIntent().getExtras();
        usr = (Persona) extras.get("DatosUsuario");
        sucursal = (Sucursal) extras.get("sucursal");
        especialidad = (Especialidad) extras.get("especialidad");
        // isWizzard and daTurno are cast to primitives, so the caller must always supply them, or
        // unboxing fails. turnoVideoLlamada and tipoPrestador are optional and default to false
        // and null.
        isWizzard = (boolean) extras.get("isWizzard");
        tituloActivity = (String) extras.get("tituloActivity");
        tituloEncabezado = (String) extras.get("tituloEncabezado");
        daTurno = (int) extras.get("daTurno");
        if(this.getIntent().hasExtra("turnoVideoLlamada")) {
            turnoVideoLlamada = (boolean) extras.get("turnoVideoLlamada");
        }
        if(this.getIntent().hasExtra("tipoPrestador")){
            tipoPrestador = (TipoPrestador) extras.get("tipoPrestador");
        }

        inicializar();
    }

    private void inicializarToolbar() {
        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(tituloActivity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar() {
        inicializarToolbar();

        lista = (ListView) findViewById(R.id.lista);
        // Outside the wizard, the chosen provider goes back together with usr. Inside it, usr is
        // returned as null, and taps on an out-of-range position or an item without a Prestador
        // show a toast.
        if(!isWizzard) {
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    //Capturo el Prestador elegido y lo pongo en el resultado.
                    if (listaPrestadores != null && position >= 0 && position < listaPrestadores.size()) {
                        if (listaPrestadores.get(position) != null) {
                            Prestador p = listaPrestadores.get(position).getPres();
                            if (p != null) {
                                finalizarWithResult(p, usr, false);
                            }
                        }
                    }
                }
            });
        }else{
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    //Capturo el Prestador elegido y lo pongo en el resultado.
                    if (listaPrestadores != null && position >= 0 && position < listaPrestadores.size()) {
                        if (listaPrestadores.get(position) != null) {
                            Prestador p = listaPrestadores.get(position).getPres();
                            if (p != null) {
                                finalizarWithResult(p, null, false);
                            }else{
                                Toast.makeText(getApplicationContext(), "Debes elegir un medico", Toast.LENGTH_LONG).show();
                            }
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Debes seleccionar un medico", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        TextView txtTitulo = (TextView) findViewById(R.id.txtTitulo);
        txtTitulo.setText(tituloEncabezado);

        // -1 is passed when no especialidad was given, matching the default of the one-argument
        // CargarPrestadores constructor.
        int codEsp = -1;
        if(especialidad != null)
            codEsp = especialidad.getCodigo();

        //Cargo la lista de los prestadores
        if (sucursal != null) {
            int codSuc = sucursal.getCodigo();
            CargarPrestadores cargarPres = new CargarPrestadores(codSuc, codEsp);
            cargarPres.execute();
        }

        // Creating Picasso after execute is still in time. onPostExecute is posted to the main
        // thread, which stays busy in onCreate until inicializar returns, so completarLista sees
        // the instance.
        createPicassoInstance();
    }


    private void createPicassoInstance(){
        picasso = PicassoHandler.picassoBuilder(this);
    }


    /**
     * Always RESULT_OK; the caller tells a choice from a back press by a null Prestador and the
     * irAtras flag.
     */
    private void finalizarWithResult(Prestador prestador, Persona usr, boolean irAtras) {
        System.out.println("finalizarWithResult Prestadoress Wizzarddd: " + irAtras);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Prestador", prestador);
        returnIntent.putExtra("DatosUsuario", usr);
        returnIntent.putExtra("irAtras", irAtras);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ventana_turnos, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        //Oyente de la busqueda
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                busqueda = new BusquedaFiltrado(query);
                busqueda.execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                busqueda = new BusquedaFiltrado(newText);
                busqueda.execute();
                return false;
            }
        });
        return true;
    }

    //Completo la lista
    private void completarLista()
    {
        // A new adapter is built on every load and search instead of updating the old one, so it
        // always wraps the current listaPrestadores object.
        adaptador = new ItemPrestadoresAdapter(this, listaPrestadores, sucursal, picasso);
        lista.setAdapter(adaptador);
    }

    /**
     * Null entries are skipped, so the returned list can be shorter than the input and positions
     * can shift. The empty-string concatenation turns a null specialties or mutual name into the
     * text "null".
     */
    public ArrayList<ItemPrestador> listadoAItemPrestador(ArrayList<Prestador> prestadores){
        ArrayList<ItemPrestador> listaPrestadores = new ArrayList<ItemPrestador>();
        if (prestadores != null) {
            for (int i = 0; i < prestadores.size(); i++) {
                if(prestadores != null && prestadores.get(i) != null){
                    String nombre = prestadores.get(i).nombre();
                    String especialidades = "" + prestadores.get(i).nombreEspecialidades();
                    String mutual = "" + prestadores.get(i).getMutualNom();
                    listaPrestadores.add(new ItemPrestador(prestadores.get(i).getCodigo(), nombre, especialidades, prestadores.get(i), mutual));
                }
            }
        }
        return listaPrestadores;
    }

    //Clase asincrona que carga la lista de prestadores
    class CargarPrestadores extends AsyncTask<Void, Void, Void> {

        private int especialidadId;
        private int sucursalId;
        private ProgressDialog dialog;

        public CargarPrestadores(int sucursalId) {
            this.sucursalId = sucursalId;
            especialidadId = -1;
        }

        public CargarPrestadores(int sucursalId, int especialidadId) {
            this.sucursalId = sucursalId;
            this.especialidadId = especialidadId;
        }

        /**
         * Runs on the main thread before loading. It shows a progress dialog and empties
         * listaPrestadores, so taps during the load find nothing to return.
         */
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + this.getClass());

            dialog = new ProgressDialog(PrestadoresWizzard.this);
            dialog.setMessage("Cargando Prestadores...");
            dialog.show();
            listaPrestadores = new ArrayList<ItemPrestador>();
        }

        protected Void  doInBackground(Void... param) {
            System.out.println("PrestadorCWS.traerPrestadoresTodosFiltrado(usr, sucursalId, especialidadId, prestadores); CargarPrestadores");
            // Runs off the main thread, so it only assigns fields; the list view is touched later
            // in onPostExecute.
            prestadores = PrestadorBLL.traerPrestadoresTodosFiltrado(usr, sucursalId, especialidadId, daTurno, turnoVideoLlamada, tipoPrestador);

            System.out.println("listaPrestadores=listadoAItemTurno(prestadores); CargarPrestadores");
            listaPrestadores = listadoAItemPrestador(prestadores);
            return null;
        }

        protected void onPostExecute(Void v) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + this.getClass());
            super.onPostExecute(v);
            // Back on the main thread, the adapter is rebuilt, and the dialog is dismissed only if
            // it is still showing.
            completarLista();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    ///BUSQUEDA POR FILTRADO
    class BusquedaFiltrado extends AsyncTask<Void, Void, Void> {

        private String filtro;

        public BusquedaFiltrado(String query) {
            this.filtro = query;
        }

        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + this.getClass());
        }

        /**
         * If the initial load has not finished, prestadores is still null and listaPrestadores
         * keeps its current contents. An exception from filtering is printed and likewise leaves
         * the list unchanged.
         */
        protected Void doInBackground(Void... param) {
            try {
                if (prestadores != null) {
                    // Filters on each Prestador's nombre field, always starting from the full
                    // list, so widening a query after narrowing it brings rows back.
                    ArrayList<Prestador> listaPrestadoresFiltrado = (ArrayList<Prestador>) SearchUtils.buscarFiltradoPrimitiveData(prestadores, filtro, "nombre");
                    listaPrestadores = listadoAItemPrestador(listaPrestadoresFiltrado);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + this.getClass());
            super.onPostExecute(v);
            // The adapter is rebuilt even when nothing was filtered.
            completarLista();
        }
    }



    //BOTON ATRAS DEL CELULAR
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only collapses an expanded search view. With no search view, or one
        // already iconified, the screen closes with a null Prestador and irAtras true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(searchView != null){
                if(!searchView.isIconified()){
                    searchView.setIconified(true);
                    searchView.onActionViewCollapsed();
                }else {
                    finalizarWithResult(null, null,true);
                    super.onBackPressed();
                }
            }else {
                finalizarWithResult(null, null,true);
                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
