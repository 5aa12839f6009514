/*
 * Shows the user's appointments (Turno objects) in a ListView and keeps that list in step with a
 * file saved through TurnoBD. On creation a Busqueda task fetches appointments for the Persona
 * passed as "DatosUsuario", saves them with TurnoBD.grabarArchivo and converts them to ItemTurno
 * rows; swipe-to-refresh reruns the same task. Search text runs BusquedaFiltrado, which filters
 * the saved file instead of fetching again. Each path that changes the rows ends in
 * completarLista, which builds a new adapter over the shared listaTurnos field. Results from
 * DetallesTurno and AgregarTurnoGenerico patch existing rows or append to the saved file.
 */
package com.dalnebex.misturnosmovil;

import AuxiliaresListaEntidad.ItemTurno;

import BDInterna.TurnoBD;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemTurnoAdapter;
import com.dalnebex.misturnosmovil.Servicios.ServicioNotificacionesFiltrado;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import entidad.Persona;
import entidad.Turno;

import java.util.ArrayList;

import negocio.TurnosBLL;

public class VentanaTurnos extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * Id of the notification that onResume cancels each time this screen comes to the front.
     */
    public static final int NOTIFICATION_ID = 324;
    /**
     * Rows currently shown and the list onItemClick indexes into; replaced as a whole by both
     * tasks and by agregarTurno, edited in place by actualizarTurno.
     */
    private ArrayList<ItemTurno> listaTurnos;
    private ItemTurnoAdapter adaptador;
    ListView lista;
    private Busqueda busquedaTurnos;
    /**
     * Person read from the "DatosUsuario" extra; passed to TurnosBLL.traerTurnos and forwarded to
     * both child activities.
     */
    Persona usr;
    private BusquedaFiltrado busqueda;
    private SearchView searchView;
    /**
     * Request code for AgregarTurnoGenerico; onActivityResult matches it to append the returned
     * turno.
     */
    public static int AGREGAR_TURNO=5178;
    private Picasso picasso;
    /**
     * Request code for DetallesTurno, whose result only updates the estado of an existing row.
     */
    private int REQUEST_DETALLES_TURNO=345;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_turnos);
        FirebaseAnalytics acceso=FirebaseAnalytics.getInstance(this);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with a Persona under "DatosUsuario"; with no extras at all
        // this line throws.
        usr = (Persona)extras.get("DatosUsuario");
        inicializarToolbar();
        lista=(ListView)findViewById(R.id.listaProductos);
        lista.setOnItemClickListener(this);
        agregarRefreshSlide();
        // Registers this activity as the turnos update listener of ServicioNotificacionesFiltrado.
        ServicioNotificacionesFiltrado.setUpdateListenerTurnos(this);

        busquedaTurnos=new Busqueda();
        busquedaTurnos.execute();

        // Creating Picasso after execute is enough: completarLista only runs from onPostExecute on
        // the UI thread, which cannot happen before onCreate returns, so picasso is set before any
        // adapter receives it.
        createPicassoInstance();
    }

    private void createPicassoInstance()
    {
        picasso= PicassoHandler.picassoBuilder(this);
    }

    private void inicializarToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Mis Turnos ");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    /**
     * Rebuilds the rows from a given list of turnos without touching the saved file; null entries
     * are skipped and a missing sucursal, prestador, paciente or estado becomes an empty string.
     * For example, a paciente with first name X and last name Y gives "Pac. X Y", and an estado
     * named Z gives "(Z)".
     */
    public void actualizarResumen(ArrayList<Turno> turnos)
    {
        ArrayList<ItemTurno> items=new ArrayList<ItemTurno>();

        for(int i=0;i<turnos.size();i++)
        {
            if(turnos!=null&&turnos.get(i)!=null)
            {
                String fecha=turnos.get(i).obtenerFechaFormateada();
                String sucursal=turnos.get(i).getSucursal()!=null?turnos.get(i).getSucursal().getNombre():"";
                String prestador=turnos.get(i).getPrestador()!=null?turnos.get(i).getPrestador().nombre():"";
                String paciente=turnos.get(i).getPaciente()!=null?"Pac. "+turnos.get(i).getPaciente().getNombre()+" "+turnos.get(i).getPaciente().getApellido():"";
                String estado=turnos.get(i).getEstado()!=null?"("+turnos.get(i).getEstado().getNombre()+")":"";

                items.add(new ItemTurno(turnos.get(i).getCodigo(),sucursal,prestador,paciente,turnos.get(i).getNombreMutual(), estado,fecha,turnos.get(i)));
            }
        }

        this.listaTurnos=items;
        completarLista();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first collapses an expanded search view and only goes back once it is already
        // collapsed. The key is consumed in every case, so before the menu has created searchView
        // Back has no effect.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(this.searchView!=null)
            {
                if(!this.searchView.isIconified())
                {
                    this.searchView.setIconified(true);
                    this.searchView.onActionViewCollapsed();
                }
                else
                    super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ventana_turnos_con_agregar, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // Kept in a field so onKeyDown can collapse it.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting and typing both start a new BusquedaFiltrado over the saved file;
                // earlier tasks are not cancelled. Returning false leaves the SearchView's default
                // handling in place.
                busqueda=new BusquedaFiltrado(query);
                busqueda.execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                busqueda=new BusquedaFiltrado(newText);
                busqueda.execute();
                return false;
            }
        });
        return true;
    }

    private void agregarRefreshSlide()
    {
        this.mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.activity_main_swipe_refresh_layout);
        // Pulling down reruns the full fetch; Busqueda.onPostExecute turns the spinner off again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                busquedaTurnos=new Busqueda();
                busquedaTurnos.execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuAgregarTurno:
                startActivityAgregarTurno();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a fresh adapter on every call instead of notifying the old one, so the ListView shows
     * whatever list object listaTurnos holds at that moment.
     */
    private void completarLista()
    {
        adaptador=new ItemTurnoAdapter(this,listaTurnos,picasso);
        lista.setAdapter(adaptador);
        lista.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

        // Bounds and null checks are needed because Busqueda and BusquedaFiltrado set listaTurnos
        // to an empty list in onPreExecute while the old adapter is still on screen, so a tap can
        // arrive for a position the field no longer has.
        if(listaTurnos!=null&&position>=0 && position < listaTurnos.size()&&listaTurnos.get(position)!=null)
        {
            Intent intent = new Intent(this, DetallesTurno.class);
            // The selected Turno and the user go to DetallesTurno; a changed turno comes back
            // under the same "turno" key.
            intent.putExtra("turno", listaTurnos.get(position).getTurno());
            intent.putExtra("DatosUsuario", usr);
            startActivityForResult(intent, REQUEST_DETALLES_TURNO);
        }

    }

    public void startActivityAgregarTurno() {
        Intent intent = new Intent(this, AgregarTurnoGenerico.class);
        intent.putExtra("DatosUsuario", usr);
        startActivityForResult(intent, AGREGAR_TURNO);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResultttttt");
        // With RESULT_OK both branches expect data to carry a Turno under "turno"; any other
        // result code, or an unknown request code, is ignored.
        if( requestCode == REQUEST_DETALLES_TURNO) {
            if( resultCode == RESULT_OK) {
                Bundle conData = data.getExtras();
                System.out.println("ON ACTIVITY RESULTTTT: "+REQUEST_DETALLES_TURNO+"   okkkk");
                actualizarTurno((Turno)conData.get("turno"));
            }
        }
        else if(requestCode==AGREGAR_TURNO)
        {
            if( resultCode == RESULT_OK)
            {
                Bundle conData = data.getExtras();
                System.out.println("ON ACTIVITY RESULTTTT: "+AGREGAR_TURNO+"   okkkk");
                agregarTurno((Turno)conData.get("turno"));
            }
        }
    }

    /**
     * Appends a new turno unless a row with the same codigo already exists, in which case both the
     * file and the rows stay unchanged. It rereads the saved file, adds the turno, writes the file
     * back and rebuilds every row from it, so the new turno is also found by later searches. Does
     * nothing while listaTurnos is still null.
     */
    private void agregarTurno(Turno turno)
    {
        if(turno==null || listaTurnos==null)
            return;

        boolean turnoEncontrado=false;
        for(int i=0;i<listaTurnos.size();i++)
        {
            if(listaTurnos.get(i)!=null&&listaTurnos.get(i).getTurno()!=null&&listaTurnos.get(i).getTurno().getCodigo()==turno.getCodigo())
            {
                turnoEncontrado=true;
                break;
            }
        }

        if(!turnoEncontrado)
        {
            ArrayList<Turno> turnos=TurnoBD.leerArchivo(this.getFilesDir());
            turnos.add(turno);
            TurnoBD.grabarArchivo(this.getFilesDir(), turnos);
            // Same true,false flags as both tasks use, so rows look alike whichever path built
            // them.
            this.listaTurnos= TurnosBLL.listadoAItemTurno(turnos,true,false);

            completarLista();
        }
    }

    /**
     * Copies only the estado of the returned turno onto the first row with the same codigo,
     * updating both the Turno object and the shown "(name)" text. A null estado or an unknown
     * codigo changes nothing, and the saved file is not rewritten.
     */
    private void actualizarTurno(Turno turno)
    {
        if(turno==null || listaTurnos==null)
            return;

        for(int i=0;i<listaTurnos.size();i++)
        {
            if(listaTurnos.get(i)!=null&&listaTurnos.get(i).getTurno()!=null&&listaTurnos.get(i).getTurno().getCodigo()==turno.getCodigo())
            {
                if(turno.getEstado()!=null)
                {
                    listaTurnos.get(i).getTurno().setEstado(turno.getEstado());
                    listaTurnos.get(i).setEstadoTurno("(" + turno.getEstado().getNombre() + ")");
                    completarLista();
                }
                return;
            }
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Any failure while cancelling is printed and ignored so resuming goes on.
        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nMgr.cancel(NOTIFICATION_ID);
        }
        catch (Exception e){e.printStackTrace();}
        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
    }

    /**
     * Full reload: shows a progress dialog, fetches turnos for usr on a background thread, saves
     * them and converts them to rows.
     */
    class Busqueda extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());

            dialog = new ProgressDialog(VentanaTurnos.this);
            dialog.setMessage("Cargando Turrnos...");
            dialog.show();
            // Clears the rows first, so if the fetch throws the screen ends with an empty list
            // rather than the previous rows.
            listaTurnos=new ArrayList<ItemTurno>();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                if(VentanaTurnos.this!=null)
                {
                    ArrayList<Turno> turnos= TurnosBLL.traerTurnos(usr, null);
                    // Only a non-null result overwrites the file, so a failed fetch leaves the
                    // last saved turnos for BusquedaFiltrado to search.
                    if(turnos!=null) TurnoBD.grabarArchivo(getFilesDir(), turnos);
                    listaTurnos= TurnosBLL.listadoAItemTurno(turnos,true,false);
                }
            }
            catch (Exception e) {e.printStackTrace();}

            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());

            super.onPostExecute(v);
            // Runs on the UI thread, where the ListView may be touched; the dialog and the swipe
            // spinner are closed here whether the fetch worked or not.
            completarLista();
            if (dialog.isShowing()) {dialog.dismiss();}
            if(mSwipeRefreshLayout!=null)
                mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Search over saved data: reads the file last written by Busqueda or agregarTurno, filters it
     * by the query text and replaces the rows. No dialog is shown, since one task runs per
     * keystroke.
     */
    class BusquedaFiltrado extends AsyncTask<Void, Void, Void>
    {
        private String filtro;

        public BusquedaFiltrado(String filtro)
        {
            this.filtro=filtro;
        }

        @Override
        protected void onPreExecute()
        {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());

            // Rows are emptied first; if reading or filtering throws, the exception is swallowed
            // and an empty list is shown.
            listaTurnos=new ArrayList<ItemTurno>();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                ArrayList<Turno> lista= TurnosBLL.filtrar(TurnoBD.leerArchivo(getFilesDir()), filtro);
                listaTurnos=TurnosBLL.listadoAItemTurno(lista,true,false);

            }
            catch (Exception e) {}

            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());

            super.onPostExecute(v);
            completarLista();
        }
    }
}
