/*
 * Lets the user pick a payment method for a person and a branch, either as a full activity or as a
 * popup dialog anchored to the bottom of another activity. abrirPopUpFormaPago inflates the
 * layout, builds a helper instance that holds the panel, delegate, person and branch, and calls
 * completarDatos; onCreate also reaches completarDatos in activity mode. completarDatos wires list
 * taps and starts Busqueda, which empties the list on the UI thread, fetches it with
 * FormaPagoDAL.traerTodos in the background, then binds it with Picasso in completarLista. A
 * tapped method goes to the delegate when one exists; otherwise it is returned as the activity
 * result.
 */
package com.dalnebex.misturnosmovil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemFormasPagoAdapter;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.squareup.picasso.Picasso;

import entidad.Persona;
import entidad.Sucursal;
import entidad.pagoonline.FormaPago;

import java.util.ArrayList;

import persistencia.pagoonline.FormaPagoDAL;

public class SelectorFormasPago extends AppCompatActivity {


        private ListView listView;
        /**
         * Panel searched by completarDatos, so it must be set before that call: by findViewById in
         * activity mode, or by the constructor in popup mode.
         */
        private View rootView;

        private Picasso picasso;

        private Busqueda busqueda;
        private SelectorFormasPagoActionDelegate actionDelegate;

        private ItemFormasPagoAdapter adaptador;
        /**
         * Replaced on each load by Busqueda and read by position in the click handler.
         */
        private ArrayList<FormaPago> listaFormasPago;
        /**
         * persona and sucursal are set only by the popup constructor. In activity mode they stay
         * null and reach traerTodos as null.
         */
        private Persona persona;
        private Sucursal sucursal;

        public SelectorFormasPago(){
        }

        public SelectorFormasPago(View view,SelectorFormasPagoActionDelegate actionDelegate, Persona persona, Sucursal sucursal){
            this.rootView = view;
            this.actionDelegate = actionDelegate;
            this.persona = persona;
            this.sucursal = sucursal;
        }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_formas_pago);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        inicializarComponentes();
    }

    /**
     * Activity-mode setup without a dialog. The close button is hidden because only
     * abrirPopUpFormaPago gives it a dismiss action.
     */
    private void inicializarComponentes(){
        rootView = findViewById(R.id.pnlPrincipal);

        completarDatos(this,null);

        ImageView btnCerrar = (ImageView)rootView.findViewById(R.id.btnCerrar);
        btnCerrar.setVisibility(View.GONE);

    }


    /**
     * Picasso is created before the load starts so completarLista can hand it to the adapter.
     * alertDialog is null in activity mode.
     */
    public void completarDatos(Activity activity, final AlertDialog alertDialog){

        createPicassoInstance(activity);

        listView = (ListView) rootView.findViewById(R.id.listViewFormasPago);
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    System.out.println("ON FORMAS PAGO CLICK");
                    // These checks keep a tap from throwing when the list is missing or the
                    // position falls outside it; for example, position 2 on a two-item list is
                    // skipped.
                    if (listaFormasPago != null && position >= 0 && position < listaFormasPago.size()) {
                        FormaPago fp = listaFormasPago.get(position);
                        if (fp != null) {
                            seleccionarFormaPago(listaFormasPago.get(position));
                        }

                    }

                    // In popup mode the dialog closes after every tap, including taps the checks
                    // above skip.
                    if(alertDialog!=null){
                        alertDialog.dismiss();
                    }
                }
        });

        buscarFormasPago(activity);
    }

    private void createPicassoInstance(Activity activity){
        this.picasso = PicassoHandler.picassoBuilder(activity);
    }

    /**
     * A fresh task is made on each call because an AsyncTask instance can be executed only once.
     */
    public void buscarFormasPago(Activity activity){
        busqueda = new SelectorFormasPago.Busqueda(activity);
        busqueda.execute();
    }

    /**
     * Carga los datos en la listview
     * @param activity Activity actual
     */
    private void completarLista(Activity activity){

        adaptador = new ItemFormasPagoAdapter(activity, listaFormasPago,this.picasso);
        listView.setAdapter(adaptador);
    }


    /**
     * Popup instances receive a delegate and report the choice through it. In activity mode there
     * is none, so the choice becomes the activity result and the screen finishes.
     */
    private void seleccionarFormaPago(FormaPago fp){
        if(fp!=null){
            if(actionDelegate != null){
                actionDelegate.cargarFormaPago(fp);
            }
            else{
                finalizarWithResult(fp);
            }


        }
    }

    /**
     * Result key is formaPago, sent with RESULT_OK before finishing.
     */
    private void finalizarWithResult(FormaPago fp){
        Intent i = new Intent();
        i.putExtra("formaPago", fp);
        setResult(RESULT_OK, i);
        finish();
    }



    public interface SelectorFormasPagoActionDelegate{

        public void cargarFormaPago(FormaPago formaPago);

    }


    /**
     * Inner task that reads and replaces the outer instance's listaFormasPago and reads persona
     * and sucursal for the fetch.
     */
    class Busqueda extends AsyncTask<Void, Void, Void> {

        private Activity activity;
        private ProgressDialog dialog;

        public Busqueda(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + this.getClass());
            // Reset on the UI thread before loading. If traerTodos throws, the exception is only
            // printed and the adapter receives this empty list.
            listaFormasPago = new ArrayList<FormaPago>();
            dialog = new ProgressDialog(activity);
            dialog.setMessage("Cargando Formas Pago...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // No fetch happens without an activity, and the list then stays empty.
                if(activity != null){
                    listaFormasPago = FormaPagoDAL.traerTodos(persona,sucursal);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + this.getClass());
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the fetch and binds whatever list doInBackground left.
            completarLista(activity);

            // Checked so a dialog that is no longer showing is not dismissed again.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }


    /**
     * Does nothing when activity is null; otherwise it builds, wires and shows the payment-method
     * dialog.
     */
    public static void abrirPopUpFormaPago(final Activity activity, SelectorFormasPago.SelectorFormasPagoActionDelegate delegate, Persona persona, Sucursal sucursal) {
        if (activity != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            int layout = R.layout.content_formas_pago;
            final View dialogView = inflater.inflate(layout, null);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            RelativeLayout rl = (RelativeLayout) dialogView.findViewById(R.id.pnlPrincipal);

            // Unlike activity mode, this instance gets the person, branch and delegate, so taps
            // are reported to the delegate.
            SelectorFormasPago d = new SelectorFormasPago(rl,delegate,persona,sucursal);
            d.completarDatos(activity, alertDialog);

            ImageView btnCerrar = (ImageView)dialogView.findViewById(R.id.btnCerrar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_SlideUp;

            alertDialog.show();


            // Dialog height is 60% of the host decor view and its width is the full view. For
            // example, 1800 by 720 pixels gives 1080 by 720, cast to int and anchored to the
            // bottom.
            double height = activity.getWindow().getDecorView().getHeight()*0.60;
            double width =  activity.getWindow().getDecorView().getWidth() * 1;
            alertDialog.getWindow().setLayout((int) width, (int) height);
            alertDialog.getWindow().setGravity(Gravity.BOTTOM);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        }
    }


}
