/*
 * Lets the user pick a clinic branch, either to open its details or to return it to the caller.
 * onCreate reads the user and mode flags from the intent, sets the toolbar and the list's click
 * behaviour, then asks for fine location when branches are filtered by location. Branches are then
 * loaded on a background task: the patient's own branches, or all branches with an internal-file
 * cache. The tasks, the click listeners and the search all share the fields sucursales (the full
 * loaded list) and listaSucursales (the rows shown). A chosen branch goes back through
 * finalizarWithResult, and when exactly one branch is loaded it is chosen without user input.
 */
package com.dalnebex.misturnosmovil.Interfaz.Wizzards;

import AuxiliaresListaEntidad.ItemSucursal;

import BDInterna.SucursalBD;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemSucursalAdapter;
import com.dalnebex.misturnosmovil.DetallesClinica;
import com.dalnebex.misturnosmovil.R;
import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.dalnebex.misturnosmovil.bussines.Global;
import com.dalnebex.misturnosmovil.bussines.VerificacionInternet;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.squareup.picasso.Picasso;

import entidad.Persona;
import entidad.Sucursal;

import java.util.ArrayList;

import negocio.SucursalBLL;

import utils.SearchUtils;

public class ClinicasWizzard extends AppCompatActivity {

    /**
     * In all-branches mode, when true, a click or a lone branch returns the branch as the result
     * instead of opening DetallesClinica. It is also passed to traerSucursalesTodas.
     */
    private boolean soloRegistranPacientes;
    /**
     * Full list from the last load, never replaced by a search. Searches filter from it, and its
     * size is reported as cantidadSucursales.
     */
    private ArrayList<Sucursal> sucursales;
    /**
     * Rows currently shown; each load or search replaces it, so a clicked index refers to this
     * list and not to sucursales.
     */
    private ArrayList<ItemSucursal> listaSucursales;
    private ListView lista;
    private ItemSucursalAdapter adaptador;
    private Persona usr;
    /**
     * Selects both the loading task (patient's branches or all) and which click listener is
     * installed.
     */
    private boolean soloPacientes;
    private BusquedaFiltrado busqueda;
    private SearchView searchView;
    private String tituloActivity;
    private int filtrarPorEstudio;
    private boolean turnoVideoLlamada;
    /**
     * Last known passive location; stays null without permission or a fix, and the tasks then send
     * 0,0 as coordinates.
     */
    private Location location;

    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1234;
    private Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinicas_asociadas);

        // The intent must carry extras with soloPacientes and filtrarPorEstudio, because unboxing
        // a missing boolean or int extra throws. The two flags read behind hasExtra default to
        // false.
        Bundle extras = getIntent().getExtras();
        usr = (Persona)extras.get("DatosUsuario");
        soloPacientes = (boolean)extras.get("soloPacientes");
        if(getIntent().hasExtra("soloRegistranPacientes")){
            soloRegistranPacientes = (boolean) extras.get("soloRegistranPacientes");
        }
        tituloActivity=  (String)extras.get("tituloActivity");
        filtrarPorEstudio = (int)extras.get("filtrarPorEstudio");

        if(getIntent().hasExtra("turnoVideoLlamada")){
            turnoVideoLlamada = (boolean) extras.get("turnoVideoLlamada");
        }

        inicializar();
    }


    private void inicializarToolbar(){
        //Inicializar ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(tituloActivity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }
    private void inicializar(){
        inicializarToolbar();

        lista = (ListView)findViewById(R.id.listaMedicos);

        // In all-branches mode a click opens DetallesClinica, or returns the branch when only
        // registering patients. Invalid or null rows are ignored silently.
        if(!soloPacientes) {
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index,
                                        long l) {
                    if(listaSucursales!=null){
                        // The bounds check covers a stale index after a search has replaced
                        // listaSucursales with a shorter list.
                        if(index >=0 && index < listaSucursales.size()) {

                            if(listaSucursales.get(index) != null){
                                Sucursal sucursal = listaSucursales.get(index).getSucursal();
                                if (sucursal != null) {
                                    if (soloRegistranPacientes) {
                                        //solo registrar paciente
                                        finalizarWithResult(sucursal,null,false);
                                    } else{
                                        Intent intento = new Intent(ClinicasWizzard.this, DetallesClinica.class);
                                        intento.putExtra("Sucursal", sucursal);
                                        intento.putExtra("DatosUsuario", usr);
                                        startActivity(intento);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }else{
            // In patient mode a valid row always returns its branch as the result. A null branch,
            // a bad index or no list yet shows an alert instead.
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                    if(listaSucursales!=null){
                        if(index >=0 && index < listaSucursales.size()) {
                            if(listaSucursales.get(index)!=null) {
                                Sucursal sucursal = listaSucursales.get(index).getSucursal();
                                if (sucursal != null) {

                                    finalizarWithResult(sucursal,null,false);
                                } else {
                                    Auxiliares.showAlertDialog(ClinicasWizzard.this, null, "Debes elegir una clinica", null);
                                }
                            }
                        } else {
                            Auxiliares.showAlertDialog(ClinicasWizzard.this, null, "Debes seleccionar una clinica", null);
                        }
                    } else {
                        Auxiliares.showAlertDialog(ClinicasWizzard.this, null, "Debes seleccionar una clinica", null);
                    }
                }
            });
        }
        // Created before loading starts, so completarLista can hand it to the adapter.
        createPicassoInstance();
        cargarSucursalesWithPermission();
    }


    private void createPicassoInstance(){
        picasso = PicassoHandler.picassoBuilder(this);
    }

    public void cargarSucursalesWithPermission(){
        // Below Android 6.0 the permission is granted at install, so loading starts at once. On
        // newer versions it is requested only when location filtering is on and it is not yet
        // granted. In that case loading waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // solo se pide el permiso si se filtran las sucursales por ubicacion
                if(Global.isFiltrarSucursalesPorUbicacion(this)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                }else{
                    cargarSucursales();
                }
            } else {
                cargarSucursales();
            }
        } else {
            cargarSucursales();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        System.out.println("ON PERMISIOONN RESULLTTTT");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                System.out.println("ON REQUESTTTT MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE");
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    cargarSucursales();

                } else {
                    cargarSucursales();
                    Toast.makeText(this, "Para tener una mejor experiencia, recomendamos habilitar el permiso de ubicacion", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    private void cargarSucursales(){

        // The location has to be read before the task starts, because doInBackground reads the
        // location field for its coordinates.
        cargarUbicacion();
        TextView titulo = (TextView)findViewById(R.id.txtTitulo);

        //Si es paciente traer sus sucursales, sino traer todas las sucursales
        if(soloPacientes) {
            titulo.setText("Seleccione la Clinica Deseada: ");
            CargarSucursalesPacientes csp = new CargarSucursalesPacientes();
            csp.execute();
        }else{
            titulo.setText("Nuestras Clinicas Asociadas ");
            CargarSucursalesTodas cst = new CargarSucursalesTodas();
            cst.execute();
        }
    }

    private void cargarUbicacion(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            // getLastKnownLocation can return null, for example when no fix is cached yet.
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
    }

    /**
     * Sets RESULT_OK with the branch, the person, an irAtras flag marking back navigation, and the
     * size of sucursales (0 when nothing has loaded), then closes. Example: pressing back before
     * any load sends a null branch, irAtras true and cantidadSucursales 0.
     */
    private void finalizarWithResult(Sucursal sucursal, Persona persona, boolean irAtras){
        Intent retIntent = new Intent();
        retIntent.putExtra("sucursal",sucursal);
        retIntent.putExtra("DatosUsuario",persona);
        retIntent.putExtra("irAtras",irAtras);
        int cantSucursales = (sucursales!=null)?sucursales.size():0;
        retIntent.putExtra("cantidadSucursales",cantSucursales);
        setResult(RESULT_OK, retIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_ventana_turnos, menu);

        // Each submit or text change starts a new BusquedaFiltrado with the current text.
        // Returning false leaves the SearchView's default handling in place.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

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

    /**
     * A new adapter is built from the current listaSucursales on each call. It runs from
     * onPostExecute, so it is on the UI thread.
     */
    private void completarLista(){
        adaptador = new ItemSucursalAdapter(this,listaSucursales,location,picasso);
        lista.setAdapter(adaptador);
    }

    /**
     * Loads only the branches where the user is a patient, filtered by study and by video-call
     * mode, sorted or filtered using the coordinates.
     */
    class CargarSucursalesPacientes  extends AsyncTask<Void, Void, Void> {

        private String mensaje;
        private ArrayList<String> spinnerArray;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+this.getClass());
            mensaje="";
            dialog = new ProgressDialog(ClinicasWizzard.this);
            dialog.setMessage("Cargando Sucursales...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println("VerificacionInternet.verificarInternet CargarSucursalesPacientes");
            // With no connection, nothing is fetched and sucursales keeps its previous value, so
            // onPostExecute takes the message path only if that value is null or empty.
            if (VerificacionInternet.verificarInternet(ClinicasWizzard.this)) {//verifica q hay internet
                System.out.println("SucursalCWS.traerSucursalesPaciente(usr); CargarSucursalesPacientes");

                double lat = 0;
                double lng = 0;
                if(location!=null){
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                }

                sucursales = SucursalBLL.traerSucursalesPaciente(usr,filtrarPorEstudio,turnoVideoLlamada,lat,lng);

                // On a null or empty result listaSucursales is left as it was, and the message
                // depends on whether a video-call appointment was requested.
                if (sucursales != null && sucursales.size() > 0) {
                    System.out.println("listaSucursales=listadoAItemTurno(sucursales); CargarSucursalesPacientes");
                    listaSucursales = SucursalBLL.listadoAItemSucursal(sucursales,false);
                } else {
                    if(turnoVideoLlamada){
                        mensaje = "Momentaneamente su Clinica no posee VideoConsulta. Dirigase a la opcion de Turnos Presenciales.";
                    }else {
                        mensaje = "Ud. No es paciente de clinicas habilitadas a dar turnos";
                    }
                }
            }else {// si no hay internet
                mensaje = "Problema de Conexion con Internet";
            }//fin if

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+this.getClass());
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            // The list is filled before the single-branch check, so it is set even when the screen
            // closes right after.
            completarLista();

            if(sucursales!=null && sucursales.size() > 0) {//cant sucursales q tiene el paciente
                // Exactly one branch is returned without a choice. With two or more, the screen
                // waits for a click.
                if(sucursales.size() == 1){//si solo tiene una sucursal, se devuelve sin que la seleccione
                    finalizarWithResult(sucursales.get(0),null,false);
                }
            }else  {
                // The alert shows only when no branches were loaded and a message was set.
                if(mensaje!=null && !mensaje.equalsIgnoreCase("")){
                    Auxiliares.showAlertDialog(ClinicasWizzard.this,null,mensaje,null);
                }
            }
        }
    }

    /**
     * Loads every branch. The cached copy is read from internal storage first, and a successful
     * fetch replaces it.
     */
    class CargarSucursalesTodas  extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+this.getClass());

            // Cleared so the rows are rebuilt from this load alone.
            listaSucursales = new ArrayList<>();
            dialog = new ProgressDialog(ClinicasWizzard.this);
            dialog.setMessage("Cargando Sucursales...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            System.out.println("LEERR BD INTERNAA CargarSucursalesTodas");
            // Reading the cache first means that when the fetch returns null, the cached branches
            // are shown instead.
            sucursales = SucursalBD.leerArchivo(getFilesDir());

            System.out.println("SucursalCWS.traerSucursalesTodas(usr); CargarSucursalesTodas");
            double lat = 0;
            double lng = 0;
            if(location!=null){
                lat = location.getLatitude();
                lng = location.getLongitude();
            }

            ArrayList<Sucursal> sucursalesTraidas = SucursalBLL.traerSucursalesTodas(usr, soloRegistranPacientes,lat,lng);
            if( sucursalesTraidas!=null) {
                System.out.println("sucursalBD.setListaSucursales(listaTemporal); CargarSucursalesTodas");
                sucursales = sucursalesTraidas;

                // guardar en archivo interno los datos de sucursales
                SucursalBD.grabarArchivo(getFilesDir(), sucursales);
            }
            System.out.println("listaSucursales=listadoAItemTurno(sucursales); CargarSucursalesTodas");
            listaSucursales = SucursalBLL.listadoAItemSucursal(sucursales,false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+this.getClass());
            completarLista();
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            // With a single branch, normal mode opens its details and finishes this screen without
            // setting a result. Registering mode returns the branch as the result instead.
            if (sucursales != null &&  sucursales.size() == 1) {// si hay una sola clinica
                if (!soloRegistranPacientes) {
                    Intent intento = new Intent(ClinicasWizzard.this, DetallesClinica.class);//ir al detalle de la clinica
                    intento.putExtra("Sucursal", sucursales.get(0));
                    intento.putExtra("DatosUsuario", usr);
                    startActivity(intento);
                    finish();
                } else {
                    //solo registrar paciente
                    finalizarWithResult(sucursales.get(0),null,false);
                }
            }
        }
    }

    /**
     * Filters the loaded branches by the search text and rebuilds the rows shown.
     */
    class BusquedaFiltrado  extends AsyncTask<Void, Void, Void> {

        private String filtro;

        public BusquedaFiltrado(String _filtro) {
            this.filtro =_filtro;
        }

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+this.getClass());
            // Reset before filtering. If filtering throws, the exception is swallowed and this
            // empty list is what gets shown.
            listaSucursales = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Filtering always starts from the full sucursales, so each query is independent
                // of the previous one, and sucursales itself is not replaced.
                ArrayList<Sucursal> sucursalesTmp = sucursales;
                if(sucursalesTmp!=null) {
                    // The getter name getTextoBusqueda is passed as the text each branch is
                    // matched on.
                    sucursalesTmp = (ArrayList<Sucursal>) SearchUtils.buscarFiltradoPrimitiveData(sucursalesTmp,filtro,"getTextoBusqueda");
                }
                listaSucursales = SucursalBLL.listadoAItemSucursal(sucursalesTmp,false);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+this.getClass());
            super.onPostExecute(result);
            completarLista();
        }
    }

    /**
     * Back first collapses an open search. Otherwise it returns a null branch with irAtras true,
     * then runs the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // si la busqueda esta abierta se cierra, sino se vuelve a la ventana anterior
            if(searchView!=null){
                if(!searchView.isIconified()){
                    searchView.setIconified(true);
                    searchView.onActionViewCollapsed();
                }else{
                    finalizarWithResult(null,null,true);
                    super.onBackPressed();
                }
            }else{
                finalizarWithResult(null,null,true);
                super.onBackPressed();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
