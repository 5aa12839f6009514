package com.dalnebex.misturnosmovil.Interfaz.Wizzards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemTipoPrestadorAdapter;
import com.dalnebex.misturnosmovil.R;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.squareup.picasso.Picasso;

import entidad.Persona;
import entidad.Sucursal;
import entidad.TipoPrestador;

import java.util.ArrayList;

import negocio.TipoPrestadorBLL;

/**
 * Screen that lists the provider types of a branch and returns the chosen one, together with the
 * user, to the calling activity.
 */
public class TipoTurnoWizzard extends AppCompatActivity {
    /**
     * Clase que permite seleccionar un tipo de turno de una lista de tipos de turno posibles
     */

    private ArrayList<TipoPrestador> tiposPrestador;    //Tipos de prestador
    private Sucursal sucursal;  //Sucursal de trabajo
    private ListView lista; //Lista
    private ItemTipoPrestadorAdapter adaptador; //Adapatador
    private Picasso picasso;    //Picasso
    /**
     * Name given only to the extra entry added for branches that offer studies, so other code can
     * tell it apart from the types loaded from the service.
     */
    public static final String NOMBRE_TIPO_PRESTADOR_AGREGA_ESTUDIO = "DaEstudioSucursal";
    Persona usr;
    private String tituloActivity;  //Titulo del formulario

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * Lee los datos recibidos e inicializa la pantalla
         */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipoturno_wizzard);

        Bundle extras = getIntent().getExtras();

        // Expects the extras "DatosUsuario", "sucursal" and "tituloActivity".
        usr = (Persona) extras.get("DatosUsuario");
        sucursal = (Sucursal) extras.get("sucursal");
        tituloActivity = (String) extras.get("tituloActivity");
        this.inicializarComponentes();
    }

    private void inicializarToolbar(){
        /**
         * Metodo que inicializa el Toolbar
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(tituloActivity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }
    private void inicializarComponentes(){
        /**
         * Metodo que se usa para inicializar cada uno de los componentes graficos
         */
        this.inicializarToolbar();
        this.createPicassoInstance();
        this.lista = (ListView) this.findViewById(R.id.lista);
        this.lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view,int position, long id)
            {
                if( tiposPrestador != null &&
                    tiposPrestador.get(position) != null &&
                    position >= 0 &&
                    position < tiposPrestador.size()
                        ){
                    TipoPrestador tipoPrestador = tiposPrestador.get(position);
                    if (tipoPrestador != null){
                        finalizarWithResult(tipoPrestador, usr, false);
                    }
                }
            }
        });
        new CargarTiposPrestador().execute();
    }

    class CargarTiposPrestador extends AsyncTask<Void, Void, Void>
    {
        /**
         * Clase Asincronica que se usa para cargar tipos de prestador
         */
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            /**
             * Metodo encargado de inicializar parametros antes de ejecutar la tarea asincronica
             */
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            dialog =  new ProgressDialog(TipoTurnoWizzard.this);
            dialog.setMessage("Cargando Tipos Turno...");
            dialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            /**
             * Metodo que carga los Tipos de prestador dada una sucursal
             */
            tiposPrestador = TipoPrestadorBLL.traerTodos(usr, sucursal.getCodigo());
            // A null from the service becomes an empty list, so size() can be called in
            // onPostExecute and in finalizarWithResult.
            if (tiposPrestador == null){
                tiposPrestador = new ArrayList<TipoPrestador>();
            }
            if (sucursal != null && sucursal.isDaEstudio()){
                // A null or whitespace-only branch name falls back to the default text.
                String nombre = sucursal.getNombreDaEstudio() != null && !sucursal.getNombreDaEstudio().trim().equalsIgnoreCase("") ? sucursal.getNombreDaEstudio() : "Nuevo Turno de Estudio";
                TipoPrestador tipoPrestador = new TipoPrestador();
                // These fixed values are set only on the added entry. Because it is appended last,
                // it always appears after the loaded types.
                tipoPrestador.setCodigo(-100);
                tipoPrestador.setNombre(NOMBRE_TIPO_PRESTADOR_AGREGA_ESTUDIO);
                tipoPrestador.setNombreAMostrar(nombre);
                tipoPrestador.setTipoSeleccionId(2);
                tiposPrestador.add(tipoPrestador);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            /**
             * Metodo post ejecucion del hilo asincronico
             */
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            // The list is bound before the dialog closes, so the user never sees an empty list
            // once loading is done.
            completarLista();

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            //En caso de haber un solo tipo de prestador se elige automaticamente
            if (tiposPrestador.size() == 1 ){
                finalizarWithResult(tiposPrestador.get(0), usr, false);
            }
        }
    }

    private void createPicassoInstance(){
        /**
         * Metodo que se usa para crear la instancia de la lirberia Picasso
         */
        this.picasso = PicassoHandler.picassoBuilder(this);
    }

    private void completarLista(){
        /**
         * Metodo que se usa para completar la lista de tipos de prestador
         */
        this.adaptador = new ItemTipoPrestadorAdapter( this, this.tiposPrestador, this.sucursal, this.picasso);
        this.lista.setAdapter(this.adaptador);
    }

    private void finalizarWithResult(TipoPrestador tipoPrestador, Persona usr, boolean irAtras){
        /**
         * Metodo usado para retornar la informacion seleccionada y cerrar la ventana
         */
        Intent data = new Intent();
        data.putExtra("tipoPrestador", tipoPrestador);

        data.putExtra("DatosUsuario", usr);
        data.putExtra("irAtras", irAtras);
        // The number of options shown. A count of 1 means the choice was made automatically in
        // onPostExecute.
        data.putExtra("cantidadTiposPrestador", tiposPrestador !=null? tiposPrestador.size() : 0);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * Metodo que permite determinar que se realizo un evento al presionar la tecla "Atras" del Dispositivo movil
         */
        if(keyCode == KeyEvent.KEYCODE_BACK){

            // Back reports RESULT_OK with a null type and user and irAtras true, so the caller has
            // to check irAtras.
            finalizarWithResult(null, null, true);

            super.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
