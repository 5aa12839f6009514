package com.dalnebex.misturnosmovil.Interfaz.Wizzards;

import AuxiliaresListaEntidad.ItemTipoInforme;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemTipoInformeAdapter;
import com.dalnebex.misturnosmovil.R;

import entidad.TipoInforme;

import java.util.ArrayList;

/**
 * Screen that lists report types grouped by model name and returns the chosen one to the calling
 * activity through setResult.
 */
public class TipoInformeWizzard extends AppCompatActivity{
    /**
     * Clase que permite seleccionar un tipo de informe de una lista de tipos de informe
     */

    private ArrayList<ItemTipoInforme> listaTiposInforme;   //Lista de tipos de informe
    private ArrayList<TipoInforme> tiposInforme;    //Arreglo de tipos de informe
    private ListView lista;     //Lista
    private ItemTipoInformeAdapter adaptador; //Adaptador de items
    private boolean isWizzard;  //Indica si debe cargar o fue llamada para ser un Wizzard
    private String tituloActivity;  //Titulo del formulario
    private String tituloEncabezado;    //Titulo de la pantalla

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * Lee los datos recibidos e inicializa la pantalla
         */
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_wizzard);

        Bundle extras = getIntent().getExtras();

        // Reads the caller's extras "tiposInforme", "isWizzard", "tituloActivity" and
        // "tituloEncabezado"; the list is grouped later, in CargarTiposInforme.
        tiposInforme = (ArrayList<TipoInforme>)extras.get("tiposInforme");

        isWizzard = (Boolean) extras.get("isWizzard");

        tituloActivity = (String) extras.get("tituloActivity");
        tituloEncabezado = (String) extras.get("tituloEncabezado");

        this.inicializar();
    }

    private void inicializarToolbar(){
        /**
         * Metodo que se encarga de inicializar el Toolbar
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(tituloActivity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar(){
        /**
         * Metodo que inicializa cada uno de los componentes graficos
         */
        this.inicializarToolbar();
        this.lista = (ListView) this.findViewById(R.id.lista);

        // Only in wizard mode does a tap return a result; otherwise the list is for display only.
        if(isWizzard){
            this.lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, final View view,int position, long id)
                {

                    if( listaTiposInforme != null &&
                        listaTiposInforme.get(position) != null &&
                        position >= 0 &&
                        position < listaTiposInforme.size()
                            ){

                        // Each item holds the first TipoInforme found for its model name, so the
                        // caller receives that one report, not every report of the model.
                        TipoInforme informe = listaTiposInforme.get(position).getTipoInforme();
                        if (informe != null){
                            finalizarWithResult(informe, false);
                        }else{
                            Toast.makeText(getApplicationContext(), "Debes elegir una carpeta", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Debes seleccionar una carpeta", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        System.out.println("tituloEncabezado: " + tituloEncabezado);
        (( TextView )this.findViewById(R.id.txtTitulo)).setText(tituloEncabezado);
        // The adapter is set only in onPostExecute, so the list shows nothing until the grouping
        // finishes.
        new CargarTiposInforme().execute();
    }

    /**
     * Result extras are "tipoInforme" (null when leaving with Back) and "irAtras", which tells the
     * caller whether the user went back.
     */
    private void finalizarWithResult(TipoInforme informe, boolean irAtras){
        /**
         * Metodo que se usa para retornar los datos seleccionados por el usuario
         */
        Intent data = new Intent();
        data.putExtra("tipoInforme", informe);
        data.putExtra("irAtras", irAtras);

        setResult(RESULT_OK, data);

        finish();
    }

    private void completarLista(){
        /**
         * Metodo usado para completar la lista de tipos de informe
         */
        this.adaptador = new ItemTipoInformeAdapter( this, this.listaTiposInforme);
        this.lista.setAdapter(this.adaptador);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * Metodo que se ejecuta cuando se presiona el boton Atras del Dispositivo Movil
         */
        if(keyCode == KeyEvent.KEYCODE_BACK){

            // Back still reports RESULT_OK, with a null report and irAtras true, so the caller has
            // to check irAtras rather than the result code.
            finalizarWithResult(null, true);

            super.onBackPressed();
            // Returning true consumes the key, so the default Back handling in super.onKeyDown is
            // not reached.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /**
         * No se agrega ningun item al menu
         */
        return true;
    }

    /**
     * Groups the received reports by model name off the main thread and builds one list item per
     * model.
     */
    class CargarTiposInforme extends AsyncTask<Void, Void, Void>
    {
        /**
         * Clase Asincronica que se encarga de inicializar la lista de tipos de informe
         * y contar cuantos tipos de informe se corresponden con el mismo nombre de modelo
         */
        @Override
        protected void onPreExecute() {
            /**
             * Metodo que se ejecuta antes de ejecutar el hilo asincronico
             */
            listaTiposInforme = new ArrayList<ItemTipoInforme>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            /**
             * Metodo Asincronico para inicializar la lista de tipos de informe y contar cuantos tipos de informe se corresponden con el mismo nombre de modelo
             */
            System.out.println("--------------------Cargar Especialidades-----------------------");
            // Each entry is a pair {first TipoInforme seen with that model name, Integer count}.
            ArrayList<Object[]> cuentaModelos = new ArrayList<Object[]>();
            if(tiposInforme!= null && tiposInforme.size() > 0){
                //se recorre todos los tipos de informe cargados
                for(int i=0; i< tiposInforme.size(); i++){
                    int posModelo = -1;
                    for (int j=0; j<cuentaModelos.size(); j++){
                        TipoInforme tmpInforme = (TipoInforme) cuentaModelos.get(j)[0];
                        // Model names compare ignoring case, so "Rx" and "RX" share one entry and
                        // the label keeps the spelling seen first. The linear scan costs n times
                        // the number of models.
                        if (tiposInforme.get(i).getNombreModelo().equalsIgnoreCase(tmpInforme.getNombreModelo())){
                            posModelo = j;
                            break;
                        }
                    }
                    //si el informe no existe, se agrega la primera vez con su posicion
                    if (posModelo == -1){
                        Object [] parDatos = new Object[2];
                        parDatos[0] = tiposInforme.get(i);
                        parDatos[1] = 1;
                        cuentaModelos.add(parDatos);
                    }
                    else{
                        //si el informe existe se incrementa la cantidad de dicho modelo
                        Integer cantidad = (Integer) cuentaModelos.get(posModelo)[1];
                        cantidad += 1;
                        cuentaModelos.get(posModelo)[1] = cantidad;
                    }
                }
                //se carga la lista adaptada de tipos de informe

                for(int j =0; j<cuentaModelos.size(); j++){
                    TipoInforme informe = (TipoInforme) cuentaModelos.get(j)[0];
                    Integer cantidad = (Integer) cuentaModelos.get(j)[1];

                    ItemTipoInforme itemTmp = new ItemTipoInforme();
                    // With three reports of model "Eco", this builds one item labelled "Eco (3)"
                    // that carries the code of the first of them.
                    itemTmp.setNombre(informe.getNombreModelo() + " (" + cantidad + ")");
                    itemTmp.setCodigo(informe.getCodigo());
                    itemTmp.setTipoInforme(informe);
                    listaTiposInforme.add(itemTmp);
                }
            }
            System.out.println("--------------------FIINN Cargar Especialidades-----------------------");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            /**
             * Metodo post ejecucion del hilo asincronico
             */
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            // A null or empty input leaves the list empty, replaces the header with a no-studies
            // message, and still binds the empty adapter.
            if(tiposInforme== null || tiposInforme.size() <= 0){
                (( TextView )findViewById(R.id.txtTitulo)).setText("Ud. no posee Estudios");
            }

            completarLista();

        }
    }
}
