/*
 * Shows the user's stored notifications in a list and opens a detail screen for the row that is
 * tapped. onCreate reads the Persona from the "DatosUsuario" extra, registers with
 * ServicioNotificacionesFiltrado and starts Busqueda, which reads the stored notifications from
 * the app's files directory off the main thread, turns them into rows and binds them in
 * onPostExecute. Each search submit or text change starts a BusquedaFiltrado, which does the same
 * through NotificacionBLL.filtrar. All loads and actualizarResumen replace the shared
 * listaNotificaciones field, and onItemClick reads the tapped row from it. onResume cancels the
 * status-bar notification posted under NOTIFICATION_ID.
 */
package com.dalnebex.misturnosmovil;

import AuxiliaresListaEntidad.ItemNotificacion;

import BDInterna.NotificacionBD;

import android.app.NotificationManager;
import android.content.Context;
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

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemNotificacionAdapter;
import com.dalnebex.misturnosmovil.Servicios.ServicioNotificacionesFiltrado;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Notificacion;
import entidad.Persona;

import java.util.ArrayList;

import negocio.NotificacionBLL;

public class VentanaNotificaciones extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView lista;
    /**
     * Rows now bound to the list; onItemClick indexes into it, so it must be the same list the
     * adapter was built from in completarLista.
     */
    private ArrayList<ItemNotificacion> listaNotificaciones;
    private ItemNotificacionAdapter adaptador;
    Persona usr;
    private SearchView searchView;
    private Busqueda busquedaNotificaciones;
    private BusquedaFiltrado busqueda;
    /**
     * onResume cancels the status-bar notification posted under this ID whenever the screen comes
     * to the front.
     */
    public static final int NOTIFICATION_ID = 325;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_notificaciones);

        FirebaseAnalytics.getInstance(this);

        Bundle extras = getIntent().getExtras();
        // The Persona is used only to pass on as "DatosUsuario" to the detail and chat screens.
        usr = (Persona) extras.get("DatosUsuario");

        lista = (ListView) findViewById(R.id.listaProductos);
        lista.setOnItemClickListener(this);

        inicializarToolbar();

        ServicioNotificacionesFiltrado.setUpdateListenerNotificaciones(this);

        // An AsyncTask instance can run only once, so each load builds a new task.
        busquedaNotificaciones = new Busqueda();
        busquedaNotificaciones.execute();

    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Mis Mensajes ");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in every branch here, so the default handling at the end runs
        // only for other keys.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back closes an open search view before leaving the screen
            if (searchView != null) {
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                    searchView.onActionViewCollapsed();
                } else {
                    super.onBackPressed();
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Maps entities to rows. identificador is always empty. Null entries are skipped, so there can
     * be fewer rows than notificaciones.size().
     */
    public void actualizarResumen(ArrayList<Notificacion> notificaciones) {
        String identificador;
        String fecha;
        String mensaje;
        String asunto;
        ArrayList<ItemNotificacion> lnotificaciones = new ArrayList<>();
        for (int i = 0; i < notificaciones.size(); i++) {
            if (notificaciones !=null && notificaciones.get(i)!=null){
                identificador = "";
                fecha = notificaciones.get(i).obtenerFechaFormateada();
                mensaje = notificaciones.get(i).getMensaje();
                asunto = notificaciones.get(i).getAsunto();
                // The row keeps the entity itself as well as its display strings; onItemClick
                // later passes that entity on.
                lnotificaciones.add(new ItemNotificacion(notificaciones.get(i).getCodigo(),identificador,mensaje,asunto,fecha,notificaciones.get(i)));
            }
        }
        listaNotificaciones = lnotificaciones;
        // Rebinds straight away on the calling thread.
        completarLista();
    }

    private void completarLista() {
        // A new adapter is built over the current list each time, so the ListView shows exactly
        // the list listaNotificaciones now refers to.
        adaptador = new ItemNotificacionAdapter(this, listaNotificaciones);
        lista.setAdapter(adaptador);
        lista.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check skips a tap whose position lies outside the current list, for example
        // after a reload replaced it with a shorter one.
        if (listaNotificaciones != null && position >= 0 && position < listaNotificaciones.size()) {
            if (listaNotificaciones.get(position)!=null) {
                Intent i = new Intent(this, DetallesNotificacion.class);
                // Sends the stored entity, not the display strings, so the detail screen gets the
                // full notification.
                i.putExtra("notificacion", listaNotificaciones.get(position).getNotificacion());
                i.putExtra("DatosUsuario",usr);
                startActivity(i);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ventana_informes, menu);
        MenuItem searchItem = menu.findItem(R.id.search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Both callbacks start a filtered load, so each keystroke rereads and filters the stored
        // notifications; returning false leaves the SearchView's default handling in place.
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


    @Override
    protected void onResume() {
        super.onResume();
        // Cancelling is wrapped so that a failure only prints a stack trace and resume goes on.
        try{
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(NOTIFICATION_ID);
        }catch (Exception e){
            e.printStackTrace();
        }

        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
    }

    public void abrirChat(View view) {
        System.out.println("ON CLICK LISTA MENSAJESS: ");
        // Opens the chat screen for the same user; the clicked view is not used.
        Intent i = new Intent(this, VentanaChat.class);
        i.putExtra("DatosUsuario", usr);

        startActivity(i);
    }

    class Busqueda extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());
            // Emptied on the main thread first, so if the background read fails, the list bound
            // afterwards is empty.
            listaNotificaciones=new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try{
                ArrayList<Notificacion> lin = NotificacionBD.leerArchivo(getFilesDir());
                // Any exception from reading or converting is swallowed, leaving the empty list
                // from onPreExecute.
                listaNotificaciones = NotificacionBLL.listadoAItemNotificacion(lin, true);
            }catch(Exception ignored){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void resultado) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            super.onPostExecute(resultado);
            // Binding happens in onPostExecute because it runs on the main thread, where the
            // ListView may be touched.
            completarLista();
        }

    }

    class BusquedaFiltrado extends AsyncTask<Void,Void,Void> {
        private String filtro;

        public BusquedaFiltrado(String filtro) {
            this.filtro = filtro;
        }

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());
            listaNotificaciones = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try{
                // The whole stored set is reread for every query and only then narrowed by filtro;
                // on an exception the list stays empty.
                ArrayList<Notificacion> lin = NotificacionBLL.filtrar(NotificacionBD.leerArchivo(getFilesDir()), filtro);
                listaNotificaciones = NotificacionBLL.listadoAItemNotificacion(lin, true);
            }catch(Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void resultado) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            super.onPostExecute(resultado);
            completarLista();
        }

    }

}
