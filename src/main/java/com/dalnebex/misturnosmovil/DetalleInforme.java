/*
 * Loads one report for the logged-in user and shows its data, its HTML description and its
 * attachment count, and can share a picture of the screen. onCreate reads the intent extras, then
 * inicializar binds the views and starts CargarInforme. Its background step fills the shared
 * fields informe and anexos, and onPostExecute hands them to mostrarInforme on the main thread.
 * Sharing runs from the menu through a storage permission check (API 23 and up) to
 * compartirInformeSub. That step renders pnlPrincipal to a PNG on external storage and opens it
 * through a FileProvider content URI. Until the task finishes, informe is null, so sharing only
 * shows an alert.
 */
package com.dalnebex.misturnosmovil;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.bussines.Auxiliares;

import entidad.AnexoInforme;
import entidad.Informe;
import entidad.Persona;
import entidad.Sucursal;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import negocio.AnexoInformeBLL;
import negocio.InformeBLL;

/**
 * Actividad que muestra el detalle del informe seleccionado, datos y anexos.
 */
public class DetalleInforme extends AppCompatActivity  implements SelectorAnexosInforme.SelectorAnexoInformeActionDelegate {

    /** Usuario logueado **/
    private Persona usr;
    private Sucursal sucursal;

    /**
     * Keeps the default 0 when the "informeId" extra is absent, and 0 is still passed to the
     * report fetch.
     */
    private int informeId;

    //HEADER
    private TextView txtNumeroLaboratorio;
    private TextView txtEstudio;
    private TextView txtPaciente;
    private TextView txtEdadPaciente;
    private TextView txtPrestador;
    private TextView txtFecha;
    private TextView txtMaterial;

    //DESCRIPCION
    private WebView webViewDescripcion;

    /**
     * Written by CargarInforme on its background thread and read later on the main thread; stays
     * null until the task finishes, or if the fetch throws.
     */
    private Informe informe;
    private ArrayList<AnexoInforme> anexos;

    /** Constante que define que permiso se valida **/
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1245;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_informe);

        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, so the launching intent must
        // carry at least the "DatosUsuario" extra.
        usr = (Persona) bundle.get("DatosUsuario");

        /**Obtengo parametros**/
        if(getIntent().hasExtra("sucursal")){
            sucursal = (Sucursal) bundle.get("sucursal");
        }

        if(getIntent().hasExtra("informeId")){
            // The cast unboxes the stored value, so the extra must have been put as an Integer.
            informeId= (int) bundle.get("informeId");
        }

        // Must run after setContentView, because inicializar looks up views in the inflated
        // layout.
        inicializar();
    }


    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //cargo titulo.
        getSupportActionBar().setTitle("Detalle Informe");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logoturnero);
    }


    private void inicializar() {

        inicializarToolbar();

        // Views are bound before the task starts so that mostrarInforme has targets when
        // onPostExecute calls it.
        txtNumeroLaboratorio= (TextView)findViewById(R.id.txtNumeroLaboratorio);
        txtEstudio = (TextView)findViewById(R.id.txtEstudio);
        txtPaciente= (TextView)findViewById(R.id.txtPaciente);
        txtEdadPaciente= (TextView)findViewById(R.id.txtEdadPaciente);
        txtPrestador= (TextView)findViewById(R.id.txtPrestador);
        txtFecha = (TextView)findViewById(R.id.txtFecha);
        txtMaterial = (TextView)findViewById(R.id.txtMaterial);
        webViewDescripcion= (WebView)findViewById(R.id.webViewDescripcion);

        //cargo informe.
        CargarInforme cargarInforme= new CargarInforme();
        // Runs asynchronously, so onCreate returns before any report data exists.
        cargarInforme.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_compartir, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {

            // The share item is the only one handled here; other items go to the default handling.
            case R.id.menuCompartir:
                compartirInforme();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }


    private void compartirInforme() {

        //Pido permisos para escribir/leer FILE necesarios para compartir el informe.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheckWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCheckReadExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            // If either permission is missing, both are requested together; the answer arrives in
            // onRequestPermissionsResult under the same request code.
            if (permissionCheckWriteExternalStorage != PackageManager.PERMISSION_GRANTED|| permissionCheckReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
                // SI NO TENGO EL PERMISO...
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                // SI TENGO EL PERMISO...
                compartirInformeSub();
            }
        }else{
            // Below API 23 storage permissions are granted at install time, so sharing starts
            // directly.
            compartirInformeSub();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        System.out.println("ON PERMISIOONN RESULLTTTT");

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                System.out.println("ON REQUESTTTT MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE");

                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial. Only the first entry is read, which matches READ_EXTERNAL_STORAGE by the
                // order of the requested array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    compartirInformeSub();

                } else {
                    // permission denied

                    Auxiliares.showAlertDialog(this, null, "El permiso de almacenamiento es requerido para compartir el informe", null);

                }
                return;
            }
        }
    }


    private void compartirInformeSub(){

        //Obtengo el la pantalla completa, por eso un padre enorme.
        LinearLayout pnlPrincipal = (LinearLayout) findViewById(R.id.pnlPrincipal);

        // informe is null before CargarInforme finishes or after a failed fetch, and that case
        // only shows an alert.
        if(informe != null){

            //Genera un png (imagen con el contentido del informe para compartir[intent]
            Bitmap screenCap = loadBitmapFromView(pnlPrincipal);
            if (screenCap != null) {
                // For a code of A12 the name is "Informe-A12.png", so sharing the same report
                // again overwrites the earlier image.
                String fileName = "Informe"+"-"+informe.getCodigo()+ ".png";
                File file = saveBitmap(screenCap, fileName);
                if (file != null && file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    openDownloadedAttachment(this, uri, "image/png");
                }
            }
        }else{
            Auxiliares.showAlertDialog(this, null, "Lo sentimos no se encontro ningun Informe", null);
        }


    }

    private Bitmap loadBitmapFromView(View v) {
        // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, which
        // happens if the view has not been laid out yet.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        // Fills the canvas with white first, so transparent parts of the view come out white in
        // the PNG.
        c.drawColor(Color.WHITE);
        v.draw(c);
        return b;
    }

    /**
     * Write bitmap to file and return the file
     */
    private File saveBitmap(Bitmap bitmap, String filename) {
        File file = null;
        if (bitmap != null) {
            FileOutputStream out = null;

            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory+"/MisTurnosMovil/Informes");
            // mkdirs also returns false when the folder already exists, so its result is only
            // logged and does not control the flow.
            boolean success = folder.mkdirs();

            System.out.println("folder: "+folder+"\n"+success);

            file = new File(folder, filename);

            // Removes an earlier image with the same name before the new one is written.
            if (file.exists()) {
                file.delete();
            }

            try {
                out = new FileOutputStream(file);

                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
                // The file reference is cleared on failure, so the caller's null check skips the
                // share.
                file = null;
                try {
                    if (out != null)
                        out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Returns null if writing failed, so a partly written image is never shared.
        return file;
    }



    /**
     * Converts file URIs to content URIs, then asks another app to view the attachment. The
     * authority built from the package name plus ".providers" must match a declared FileProvider
     * whose paths cover the file. Otherwise getUriForFile throws IllegalArgumentException, and
     * that call sits outside the try block.
     */
    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                final File file = new File(attachmentUri.getPath());
                // NECESARIO PARA LLAMAR EL 'FileProvider'
                attachmentUri = FileProvider.getUriForFile(this, getPackageName()+ ".providers", file);
            }
            try {
                Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
                openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
                // Lets the receiving app read the content URI; setFlags replaces any flags already
                // on the intent.
                openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // When no app can open image/png, the exception is caught here and only printed.
                context.startActivity(openAttachmentIntent);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }






    /**
     * Starts every label at its default, so a null informe still fills all views with placeholder
     * text. For example, a report number of 15 yields "Informe Nº15" and a null patient keeps
     * "Pac. " and "Edad: ".
     */
    private void mostrarInforme(Informe informe,ArrayList<AnexoInforme> anexos){
        String numeroInforme= "Informe Nº";
        String estudio = "";
        String paciente = "Pac. ";
        String edad = "Edad: ";
        String prestador ="";
        String fecha ="";
        String material ="Material: ";
        String descripcion="";

        int cantidadAnexos=0;

        if(informe!=null){

            // The number line is rebuilt from its prefix rather than appended to the default, so
            // the prefix appears only once.
            numeroInforme="Informe Nº"+informe.getNumeroInforme();

            if(informe.obtenerTipoInforme()!=null){
                estudio+=informe.obtenerTipoInforme().getNombreModelo();
            }

            if(informe.getPaciente()!=null){
                paciente="Pac. "+informe.getPaciente().nombre();
                edad="Edad: "+informe.getEdadPaciente();
            }

            if(informe.getPrestador()!=null){
                prestador+=informe.getPrestador().nombre();
            }

            // The date and description are set without null checks; a null description is handled
            // later in cargarDescripcion.
            fecha=informe.obtenerFechaFormateada();

            if(informe.getMaterial()!=null){
                material="Material: "+informe.getMaterial().getNombre();
            }

            descripcion=informe.getDescripcion();


            // A null attachment list counts as zero attachments, so the panel is hidden.
            if(anexos!=null){
                cantidadAnexos=anexos.size();
            }


        }
        this.txtNumeroLaboratorio.setText(numeroInforme);
        this.txtEstudio.setText(estudio);
        this.txtPaciente.setText(paciente);
        this.txtEdadPaciente.setText(edad);
        this.txtPrestador.setText(prestador);
        this.txtFecha.setText(fecha);
        this.txtMaterial.setText(material);

        //muestro la cantidad de anexos u oculto el panel si no hay
        if(cantidadAnexos > 0) {
            Button btnVerAnexos = (Button) findViewById(R.id.btnVerArchivos);
            btnVerAnexos.setText("     Ver Archivos ("+cantidadAnexos+")     ");
        }else{
            ((RelativeLayout)findViewById(R.id.pnlAnexosInforme)).setVisibility(View.GONE);
        }

        //cargo en un webView el html del informe
        cargarDescripcion(descripcion);

    }



    private void cargarDescripcion(String descripcion){

        WebSettings webSettings= webViewDescripcion.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);//Habilita el zoom

        webViewDescripcion.setVerticalScrollBarEnabled(true);
        webViewDescripcion.setHorizontalScrollBarEnabled(true);

        System.out.println("=================================");
        // A null description leaves the WebView with whatever it already shows.
        if(descripcion!=null){
            // con utf-8 muestra correctamente tildes...
            webViewDescripcion.loadDataWithBaseURL(null, descripcion , "text/html; charset=utf-8", "UTF-8", null);
        }

    }


    /**
     * Public and taking a View, the signature Android needs for a layout onClick handler. It
     * passes anexos, which is still null if the task has not finished.
     */
    public void abrirPopUpAnexosInforme(View view){
        SelectorAnexosInforme.abrirPopUp(this,this,anexos);
    }


    @Override
    public void cargarAnexoInforme(AnexoInforme anexo){

    }


    //AsyncTask para traer datos de informe
    class CargarInforme extends AsyncTask<Void, Void, Void> {

        private android.app.ProgressDialog dialog;

        public CargarInforme() {

        }

        @Override
        protected void onPreExecute() {
            // getClass() here names the inner CargarInforme class, not the activity.
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (DetalleInforme.this != null) {

                    //Cargo informe
                    informe= InformeBLL.traerInforme(usr,informeId);

                    //Cargo Todos los anexos
                    anexos= AnexoInformeBLL.traerTodos(usr,informe);


                }

            }catch (Exception e){
                // Errors are only printed; onPostExecute still runs, and the screen then shows the
                // default labels.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            super.onPostExecute(result);

            //llamo a cargar informe (donde cargo en pantallaa)
            mostrarInforme(informe,anexos);
        }

    }

}
