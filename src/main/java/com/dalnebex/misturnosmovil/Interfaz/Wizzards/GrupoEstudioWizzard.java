/*
 * Shows the study groups of the branch passed in the intent as a searchable list and, when opened
 * as a wizard step, returns the tapped group to the caller. CargarGruposEstudio fetches the groups
 * into grupoEstudios and wraps them as list items in listaGrupoEstudios. Each search text change
 * runs BusquedaFiltrado, which filters grupoEstudios by name and rebuilds listaGrupoEstudios. Both
 * tasks end in completarLista, which builds a fresh adapter over that list. Back first closes an
 * open search, then returns a null group with irAtras set.
 */
package com.dalnebex.misturnosmovil.Interfaz.Wizzards;

import AuxiliaresListaEntidad.ItemGrupoEstudio;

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

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemGrupoEstudioAdapter;
import com.dalnebex.misturnosmovil.R;

import entidad.GrupoEstudio;
import entidad.Persona;
import entidad.Sucursal;

import java.util.ArrayList;

import negocio.GrupoEstudioBLL;

import utils.SearchUtils;

public class GrupoEstudioWizzard extends AppCompatActivity {

    private Persona usr;
    private ListView lista;
    private ItemGrupoEstudioAdapter adaptador;
    /**
     * When false, the list gets no click handler and only displays the groups.
     */
    private boolean isWizzard;
    /**
     * Items currently shown, rebuilt by both tasks and read by position on click.
     */
    private ArrayList<ItemGrupoEstudio> listaGrupoEstudios;
    private BusquedaFiltrado busqueda;
    private SearchView searchView;
    /**
     * Full unfiltered result of the last load, which every search filters.
     */
    private ArrayList<GrupoEstudio> grupoEstudios;
    private Sucursal sucursal;
    private String tituloActivity;
    private String tituloEncabezado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_wizzard);
        //recibir datos
        Bundle bundle = getIntent().getExtras();
        this.usr = (Persona) bundle.get("DatosUsuario");
        this.sucursal = (Sucursal) bundle.get("sucursal");
        this.isWizzard = (boolean) bundle.get("isWizzard");
        this.tituloActivity = (String) bundle.get("tituloActivity");
        this.tituloEncabezado = (String) bundle.get("tituloEncabezado");
        inicializar();
    }

    private void inicializarToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(tituloActivity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar(){
        inicializarToolbar();
        lista = (ListView) findViewById(R.id.lista);
        if(isWizzard){
            //Si se inicializo desde el wizzard, entonces realiza las operaciones del wizzard
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions line up with listaGrupoEstudios because completarLista builds the
                    // adapter from this same list. The range check also covers the empty list set
                    // while loading, which leads to the second toast.
                    if (listaGrupoEstudios != null && position >= 0 && position < listaGrupoEstudios.size() && listaGrupoEstudios.get(position) != null) {
                        GrupoEstudio grupoEstudioSeleccionado = listaGrupoEstudios.get(position).getGrpEst();
                        if (grupoEstudioSeleccionado != null) {
                            // Returns the group with irAtras false and finishes the activity.
                            finalizarWithResult(grupoEstudioSeleccionado,false);
                        } else {
                            Toast.makeText(getApplicationContext(), "Debes elegir un grupo de estudio", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Debes seleccionar una grupo de estudio", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        TextView txtTitulo = (TextView) findViewById(R.id.txtTitulo);
        System.out.println("tituloEncabezado: " + tituloEncabezado);
        txtTitulo.setText(this.tituloEncabezado);

        // Without a branch nothing is loaded, so the list stays empty.
        if (this.sucursal!=null) {
            int idSucursal = sucursal.getCodigo();
            System.out.println("CARGANDOO ESPECIALIDADESS: "+ idSucursal);
            new GrupoEstudioWizzard.CargarGruposEstudio(idSucursal).execute();
        }else{
            System.out.println("SUCURSALLL ES NULLL");
        }
    }

    /**
     * Both a choice and back report RESULT_OK; the caller tells them apart by irAtras, and on back
     * grupoEstudio is null.
     */
    private void finalizarWithResult(GrupoEstudio grupoEstudio, boolean irAtras){
        Intent intent = new Intent();
        intent.putExtra("grupoEstudio", grupoEstudio);
        intent.putExtra("irAtras",irAtras);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search view exists only after this runs, so onKeyDown has to handle searchView being
        // null.
        getMenuInflater().inflate(R.menu.menu_ventana_turnos, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Every submit and every text change starts a new BusquedaFiltrado, which filters
                // the loaded groups of the sucursal.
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

    /**
     * A new adapter is created on every call rather than the old one being updated; both tasks
     * call this from onPostExecute, on the UI thread.
     */
    private void completarLista() {
        adaptador = new ItemGrupoEstudioAdapter(this,listaGrupoEstudios);
        lista.setAdapter(adaptador);
    }

    /**
     * A null list yields an empty list and null entries are skipped. Concatenating with an empty
     * string turns a null name into the text "null". Each item keeps the code, the name and the
     * group itself, which the click handler reads back with getGrpEst.
     */
    public ArrayList<ItemGrupoEstudio> listadoAItemGrupoEstudio(ArrayList<GrupoEstudio> lista){
        ArrayList<ItemGrupoEstudio> items = new ArrayList<>();
        if (lista!=null) {
            for (int i = 0; i < lista.size(); i++) {
                if (lista != null && lista.get(i) != null) {
                    String nombre = "" + lista.get(i).getNombre();
                    items.add(new ItemGrupoEstudio(lista.get(i).getCodigo(), nombre, lista.get(i)));
                }
            }
        }
        return items;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Al presionar el boton atras en el celular.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // searchView is null if the options menu was never created; the result is then set and
            // finish ends the activity without onBackPressed.
            if (searchView!=null){
                // An expanded search is closed and the activity stays open, so a second back is
                // needed to leave.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                    searchView.onActionViewCollapsed();
                }else{
                    finalizarWithResult(null,true);
                    super.onBackPressed();
                }
            }else{
                finalizarWithResult(null,true);
            }
            // Back is always consumed here.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Filters the loaded groups by name, without a dialog. Exceptions are swallowed, so the list
     * keeps whatever listaGrupoEstudios already held.
     */
    class BusquedaFiltrado extends AsyncTask<Void, Void, Void> {

        /**
         * Query text matched against getNombre of each group.
         */
        private String filtro;
        private int sucursalId;

        public BusquedaFiltrado(String filtro){
            this.filtro = filtro;
        }

        @Override
        protected void onPreExecute() {
            //se ejecuta antes del metodo doInBackground()
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            if (sucursal!=null) {
                sucursalId = sucursal.getCodigo();
            }
        }

        protected Void doInBackground(Void... params) {
            //trabajara en segundo plano
            try {
                System.out.println("listadoAItemEspecialidad(especialidades); CargarEspecialidades");
                // Filters by calling getNombre on each group in grupoEstudios; if the result is
                // not an ArrayList, the cast throws ClassCastException, which the empty catch
                // swallows.
                listaGrupoEstudios = listadoAItemGrupoEstudio((ArrayList<GrupoEstudio>) SearchUtils.buscarFiltradoPrimitiveData(grupoEstudios, filtro, "getNombre"));
            }catch(Exception e){}


            return null;
        }

        protected void onPostExecute(Void result) {
            // Una vez terminado ejecutamos las siguientes lineas
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            completarLista();
        }
    }

    /**
     * Loads the branch's groups behind a progress dialog and fills the list.
     */
    class CargarGruposEstudio extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        private int sucursalId;

        public CargarGruposEstudio(int sucursalId){
            this.sucursalId = sucursalId;
        }

        @Override
        protected void onPreExecute() {
            //se ejecuta antes del metodo doInBackground()
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            this.dialog = new ProgressDialog(GrupoEstudioWizzard.this);
            this.dialog.setMessage("Cargando Estudios...");
            this.dialog.show();
            // Emptying the list first means a tap during loading fails the size check and shows a
            // toast instead of reading stale items.
            listaGrupoEstudios = new ArrayList<>();

        }

        protected Void doInBackground(Void... params) {
            //trabajara en segundo plano
            long startTime;
            long fin;
            // The fetch and the item conversion are timed separately, in milliseconds.
            startTime = System.currentTimeMillis();
            System.out.println("--------------------Cargar Grupos Estudios-----------------------");

            // Kept in grupoEstudios so later searches filter this full result instead of fetching
            // again.
            grupoEstudios = GrupoEstudioBLL.traer(usr,sucursalId);
            fin = System.currentTimeMillis()- startTime;
            System.out.println("Fin traerEspecialidadesPorPrestadores: "+ fin);
            startTime = System.currentTimeMillis();
            listaGrupoEstudios = listadoAItemGrupoEstudio(grupoEstudios);
            fin = System.currentTimeMillis()- startTime;
            System.out.println("Fin listadoAItemEspecialidad: "+ fin);
            System.out.println("--------------------FIINN Cargar Especialidades-----------------------");
            return null;
        }

        protected void onPostExecute(Void result) {
            // Una vez terminado ejecutamos las siguientes lineas
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            // The adapter is built before the dialog is dismissed.
            completarLista();
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
    }
}
