/*
 * Lists the working hours of one provider, passed in the Intent together with the user. onCreate
 * reads both extras, then inicializar sets up the toolbar, shows the provider's name and
 * specialties and starts CargarHorarios, which fetches the schedules off the UI thread and hands
 * them to an adapter for the ListView. The back key returns RESULT_OK with an "irAtras" flag of
 * true to the caller.
 */
package com.dalnebex.misturnosmovil;

import AuxiliaresListaEntidad.ItemHorariosPrestador;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemHorariosPrestadorAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.HorarioPrestador;
import entidad.Persona;
import entidad.Prestador;

import java.util.ArrayList;

import negocio.HorarioPrestadorBLL;

public class DetallesPrestador extends AppCompatActivity {
    private Prestador prestador;
    private Persona usr;

    private TextView txtEspecialidad;
    private TextView txtPrestador;

    private ItemHorariosPrestadorAdapter adaptador;
    private ArrayList<ItemHorariosPrestador> listaHorariosPrestador;
    private ListView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_prestador);
        FirebaseAnalytics.getInstance(this);

        Bundle extras = getIntent().getExtras();

        usr             = (Persona) extras.get("DatosUsuario");
        // A missing "Prestador" extra leaves prestador null; the labels then keep their layout
        // text and no schedules are fetched.
        prestador       = (Prestador)extras.get("Prestador");
        inicializar();
    }


    private void inicializarToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is not null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setTitle("Horarios Atención Medico");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar(){

        inicializarToolbar();

        txtPrestador = (TextView) findViewById(R.id.txtPrestador);
        if(prestador != null){
            txtPrestador.setText(prestador.nombre());
        }

        txtEspecialidad = (TextView) findViewById(R.id.txtEspecialidad);
        if(prestador != null){
            txtEspecialidad.setText("Especialidad: "+prestador.nombreEspecialidades());
        }

        lista = (ListView) findViewById(R.id.listaHorariosMedicos);
        new CargarHorarios().execute();
    }

    private void completarLista(){
        adaptador = new ItemHorariosPrestadorAdapter(this, listaHorariosPrestador);

        lista.setAdapter(adaptador);
    }

    class CargarHorarios extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());

            // Reset to an empty list, so the adapter gets an empty list rather than null when
            // there is no provider, the call returns null or it throws.
            listaHorariosPrestador = new ArrayList<>();

        }

        protected Void doInBackground(Void... params) {

            if(prestador != null){
                try {

                    // Schedules are fetched for the provider's codigo on behalf of the user, then
                    // turned into list items.
                    ArrayList<HorarioPrestador> listaHorarios = HorarioPrestadorBLL.traerTodos(usr, prestador.getCodigo());

                    if(listaHorarios!=null) {

                        listaHorariosPrestador = ItemHorariosPrestador.obtenerListaItemHorariosPrestador(listaHorarios);
                    }
                }
                catch(Exception e){
                    // Errors are only logged; the list is shown empty.
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());

            super.onPostExecute(result);

            completarLista();

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Sets the result before the screen closes, so the caller can read irAtras.
            finalizarWithResult(true);

            super.onBackPressed();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finalizarWithResult(boolean irAtras){
        Intent intent = new Intent();

        intent.putExtra("irAtras", irAtras);

        // RESULT_OK with irAtras true is the only result this screen sets.
        setResult(RESULT_OK, intent);
        finish();
    }
}
