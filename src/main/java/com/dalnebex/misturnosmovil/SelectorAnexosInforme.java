/*
 * Shows a list of report attachments, either as a full activity or as a popup dialog anchored to
 * the bottom of another activity, and opens the tapped attachment's file in VisualizadorArchivos.
 * In popup mode abrirPopUp inflates the layout, builds a helper instance through the four-argument
 * constructor and calls completarDatos on it. In activity mode onCreate reaches the same method
 * through inicializarComponentes. completarDatos needs rootView already set: it creates the
 * Picasso instance, wires list taps and starts Busqueda, whose onPostExecute binds listaObjetos
 * and that Picasso instance to the list through completarLista. A tap goes through
 * seleccionarObjeto to abrirArchivo.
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

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemAnexoInformeAdapter;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.squareup.picasso.Picasso;

import entidad.AnexoInforme;
import entidad.Archivo;

import java.util.ArrayList;

public class SelectorAnexosInforme extends AppCompatActivity {



        private ListView listView;
        /**
         * Panel that holds the list and the close button. completarDatos searches inside it, so it
         * must be set before that call: by findViewById in activity mode, or by the constructor in
         * popup mode.
         */
        private View rootView;
        private Picasso picasso;

        private Busqueda busqueda;
        private SelectorAnexoInformeActionDelegate actionDelegate;

        private ItemAnexoInformeAdapter adaptador;
        /**
         * Attachments shown, indexed by list position. Only the four-argument constructor assigns
         * it, so the click handler checks it for null.
         */
        private ArrayList<AnexoInforme> listaObjetos;
        /**
         * Context used to launch the file viewer. It stays null when the system creates this
         * activity, and abrirArchivo then falls back to this instance.
         */
        private Activity activity;

        public SelectorAnexosInforme(){
        }

        /**
         * Used by abrirPopUp so a plain instance can drive views inflated into another activity's
         * dialog, without going through onCreate.
         */
        public SelectorAnexosInforme(Activity activity,View view, SelectorAnexoInformeActionDelegate actionDelegate, ArrayList<AnexoInforme> lista){
            this.activity = activity;
            this.rootView = view;
            this.actionDelegate = actionDelegate;
            this.listaObjetos = lista;
        }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_anexos_informe);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        inicializarComponentes();
    }

    /**
     * Activity-mode setup: there is no dialog to pass, and the close button is hidden because only
     * abrirPopUp gives it a dismiss action.
     */
    private void inicializarComponentes(){
        rootView = findViewById(R.id.pnlPrincipal);

        completarDatos(this,null);

        ImageView btnCerrar = (ImageView)rootView.findViewById(R.id.btnCerrar);
        btnCerrar.setVisibility(View.GONE);

    }



    /**
     * Wires the list found under rootView and starts loading. Picasso is created first so
     * completarLista has it when the background task finishes. alertDialog is null when this is
     * called from the activity itself.
     */
    public void completarDatos(Activity activity, final AlertDialog alertDialog){

        createPicassoInstance(activity);

        listView = (ListView) rootView.findViewById(R.id.listViewObjetos);
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("ON FORMAS PAGO CLICK");
                // These checks keep a tap from throwing when the list is missing or the position
                // falls outside it; for example, position 3 on a three-item list is skipped.
                if (listaObjetos != null && position >= 0 && position < listaObjetos.size()) {
                    AnexoInforme anexo = listaObjetos.get(position);
                    if (anexo != null) {
                        seleccionarObjeto(listaObjetos.get(position));
                    }

                }
            }
        });

        buscarAnexos(activity);
    }

    private void createPicassoInstance(Activity activity){
        this.picasso = PicassoHandler.picassoBuilder(activity);
    }

    /**
     * A new Busqueda is made on every call because an AsyncTask instance can be executed only
     * once.
     */
    public void buscarAnexos(Activity activity){
        busqueda = new SelectorAnexosInforme.Busqueda(activity);
        busqueda.execute();
    }

    /**
     * Carga los datos en la listview
     * @param activity Activity actual
     */
    private void completarLista(Activity activity){

        // Runs on the UI thread from onPostExecute and replaces any adapter set by an earlier
        // load.
        adaptador = new ItemAnexoInformeAdapter(activity, listaObjetos,this.picasso);
        listView.setAdapter(adaptador);
    }



    private void seleccionarObjeto(AnexoInforme anexoInforme){
        if(anexoInforme!=null){
            abrirArchivo(anexoInforme.getArchivo());
        }
    }

    private void abrirArchivo(Archivo archivo){

        if(archivo != null){
            // Covers activity mode, where the no-argument constructor left activity null.
            if(activity == null){
                activity = this;
            }
            Intent intent = new Intent(activity, VisualizadorArchivos.class);
            // The selected file travels to the viewer under the key archivo.
            intent.putExtra("archivo", archivo);
            activity.startActivity(intent);
        }
    }



    /**
     * Hands the chosen attachment back to the caller under the key anexoInforme with RESULT_OK,
     * then closes the screen.
     */
    private void finalizarWithResult(AnexoInforme anexoInforme){
        Intent i = new Intent();
        i.putExtra("anexoInforme", anexoInforme);
        setResult(RESULT_OK, i);
        finish();
    }



    /**
     * Callback through which a host can receive a chosen attachment.
     */
    public interface SelectorAnexoInformeActionDelegate{

        public void cargarAnexoInforme(AnexoInforme anexo);

    }


    /**
     * Loads while a progress dialog is shown: onPreExecute shows the dialog, doInBackground runs
     * off the UI thread, and onPostExecute calls the outer instance's completarLista and closes
     * the dialog.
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
            // The dialog is built on the activity passed in, so in popup mode it appears over the
            // host activity.
            dialog = new ProgressDialog(activity);
            dialog.setMessage("Cargando Anexos...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // La lista de anexos ya viene cargada desde el constructor
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + this.getClass());
            super.onPostExecute(aVoid);
            completarLista(activity);

            // Checked so that a dialog no longer showing, for example one already cancelled, is
            // not dismissed again.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }


    /**
     * Does nothing when activity is null; otherwise the dialog and its list are set up before the
     * dialog is shown.
     */
    public static void abrirPopUp(final Activity activity, SelectorAnexosInforme.SelectorAnexoInformeActionDelegate delegate, ArrayList<AnexoInforme> lista) {
        if (activity != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            int layout = R.layout.content_anexos_informe;
            final View dialogView = inflater.inflate(layout, null);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            RelativeLayout rl = (RelativeLayout) dialogView.findViewById(R.id.pnlPrincipal);

            // rl becomes the helper's rootView, so completarDatos finds the list inside the
            // dialog's layout and not in an activity layout.
            SelectorAnexosInforme d = new SelectorAnexosInforme(activity,rl,delegate, lista);
            d.completarDatos(activity, alertDialog);

            ImageView btnCerrar = (ImageView)dialogView.findViewById(R.id.btnCerrar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            // Set on the dialog window's attributes so the slide-up style applies to it.
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_SlideUp;

            alertDialog.show();


            // Size comes from the host window's decor view: 60% of its height and all of its
            // width. For example, a 2000 by 1080 pixel view gives a 1200 by 1080 dialog, cast down
            // to whole pixels and anchored to the bottom.
            double height = activity.getWindow().getDecorView().getHeight()*0.60;
            double width =  activity.getWindow().getDecorView().getWidth() * 1;
            alertDialog.getWindow().setLayout((int) width, (int) height);
            alertDialog.getWindow().setGravity(Gravity.BOTTOM);
            // The transparent window background leaves only the inflated layout drawn.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        }
    }


}
