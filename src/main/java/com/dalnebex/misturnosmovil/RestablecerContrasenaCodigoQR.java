/*
 * Recovers a user's login name by scanning a barcode and sending its text to the recovery service.
 * The scan button opens a barcode capture activity. Its reply arrives in onActivityResult, which
 * hands the text to a RecuperarContrasena task; that task calls the service in the background and
 * then shows a dialog. When the service returns a user, the dialog can open LoginPaciente with
 * that user as the root of a new task. A WebView loads a bundled HTML page with JavaScript enabled
 * and is torn down when the back key is pressed.
 */
package com.dalnebex.misturnosmovil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.softlutions.barscaner.BarcodeCaptureActivity;

import entidad.Usuario;

import negocio.UsuarioBLL;

public class RestablecerContrasenaCodigoQR extends AppCompatActivity{


    /**
     * Two request codes tell the two scanners' replies apart in onActivityResult: one for the
     * in-app capture activity and one for the external scanner intent.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final int RESULT_LECTOR_QR = 801;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restablecer_contrasena_codigoqr);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        inicializar();
    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Recuperacion Contraseña");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar() {
        inicializarToolbar();

        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/gifHtml.html");
    }

    /**
     * Takes a View so it can serve as a click handler, and hands off to leerCodigo.
     */
    public void leerCodigoQR(View v){
        leerCodigo();
    }

    private void leerCodigo() {
        // These extras configure the capture screen: autofocus on, flash off, the app icon and a
        // title.
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("resImgIcon", R.mipmap.isotipo);
        intent.putExtra("titulo", "Escaner de Codigos");

        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    /**
     * Asks an external scanner app for a scan through its SCAN action. If starting it throws, for
     * example because no app handles the action, it opens that app's store page instead; a failure
     * there is only printed.
     */
    private void leerCodigoDeprecado() {
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "PDF417_MODE");
            startActivityForResult(intent, RESULT_LECTOR_QR);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                startActivity(marketIntent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
         super.onActivityResult(requestCode, resultCode, intent);
        // Each request code has its own success check. The external scanner reports RESULT_OK and
        // puts the text in SCAN_RESULT; the capture activity reports CommonStatusCodes.SUCCESS and
        // returns a Barcode parcelable.
        if (requestCode == RESULT_LECTOR_QR) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                System.out.println("===================RESULTADO====================");
                System.out.println(contents);
                System.out.println("*******************RESULTADO********************");
                new RecuperarContrasena(contents).execute();
            }
        }else if (requestCode == RC_BARCODE_CAPTURE) {
            if(resultCode == CommonStatusCodes.SUCCESS) {
                if (intent != null) {
                    Barcode barcode = intent.getParcelableExtra("Barcode");
                    System.out.println("===================RESULTADO====================");
                    System.out.println(barcode);
                    System.out.println("*******************RESULTADO********************");
                    // displayValue is the barcode's readable text. A null or empty value is
                    // reported by the task as a failed scan.
                    new RecuperarContrasena(barcode.displayValue).execute();
                }
            }
        }else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * msj starts as a generic failure message. It is replaced only when a user comes back or an
     * error occurs, so a null result from the service keeps the generic message.
     */
    class RecuperarContrasena extends AsyncTask<Void, Void, Void> {

        private String mensajeQR;
        private Usuario usuario;
        private String msj;
        private int icon;

        public RecuperarContrasena(String mensajeQR){
            this.mensajeQR = mensajeQR;
        }

        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + this.getClass());
        }

        protected Void doInBackground(Void... params) {
            msj = "Error: No se pudo recuperar su contraseña. Intente nuevamente mas tarde.";
            // An empty or null scan skips the service call, and icon keeps its default of 0.
            if(this.mensajeQR != null && !this.mensajeQR.equalsIgnoreCase("")){
                try {
                    this.usuario = UsuarioBLL.recuperarContraseñaEscaneoQR(this.mensajeQR);
                    if(this.usuario != null){
                        msj = "Su Usuario es: " + usuario.getNombreUsuario();
                    }
                    // A returned user gets the info icon; a null result gets the alert icon.
                    icon = this.usuario != null ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert;
                }catch (Exception e) {
                    e.printStackTrace();
                    msj = "Error: " + String.valueOf(e.getMessage()).replace("Server was unable to process request. ---> ", "");
                    icon = android.R.drawable.ic_dialog_alert;
                }
            }else{
                msj = "Error: No se Escaneo Correctamente el DNI";
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + this.getClass());
            // doInBackground always sets msj, so a dialog appears after every run. Passing the
            // user lets the dialog offer the login shortcut.
            if (msj != null) { showAlertDialog(msj, icon, this.usuario); }
        }
    }

    /**
     * Splits the scan text on "@" and picks the DNI, name, surname, sex and birth-date fields by
     * position according to the field count. 17 fields use one layout, while 8 and 9 fields share
     * another. Any other count, or null input, returns an array of five nulls.
     */
    private String[] extraerDatos(String mensajeQR) {
        String[] array = new String[5];
        if(mensajeQR != null){
            String[] partes = mensajeQR.split("@");
            System.out.println("partes.length: " + partes.length);
            if(partes.length == 17){
                array[0] = partes[1]; //DNI
                array[1] = partes[4]; //Nombre
                array[2] = partes[5]; //Apellido
                array[3] = partes[7]; //Sexo
                array[4] = partes[8]; //Fecha Nacimiento
            }else if(partes.length == 8){
                array[0] = partes[4]; //DNI
                array[1] = partes[1]; //Nombre
                array[2] = partes[2]; //Apellido
                array[3] = partes[6]; //Sexo
                array[4] = partes[3]; //Fecha Nacimiento
            }else if(partes.length == 9){
                array[0] = partes[4]; //DNI
                array[1] = partes[1]; //Nombre
                array[2] = partes[2]; //Apellido
                array[3] = partes[6]; //Sexo
                array[4] = partes[3]; //Fecha Nacimiento
            }
        }
        return array;
    }

    /**
     * Uses the Material alert theme on API 21 and later. Both branches show an Aceptar button that
     * only dismisses; the Iniciar Sesion button is added only when a user was recovered.
     */
    private void showAlertDialog(String msj, int icon, final Usuario usuario) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        if(usuario != null) {
        builder.setTitle("Recuperar Contraseña").setMessage(msj).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
           }
        }).setNegativeButton("Iniciar Sesion", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RestablecerContrasenaCodigoQR.this, LoginPaciente.class);
                intent.putExtra("usuario", usuario);
                // NEW_TASK with CLEAR_TASK starts LoginPaciente as the root of a fresh task,
                // removing this screen and any screens before it from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }).setIcon(icon).show();
        }else{
            builder.setTitle("Recuperar Contraseña").setMessage(msj).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(icon).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key tears down the WebView before leaving. Returning true consumes the event,
        // so the default key handling does not run on top of onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            System.out.println("destroyWebView!!!!!!!!");
            destroyWebView();
            this.onBackPressed();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Clears history and cache, loads a blank page to stop the current content, pauses the view
     * and the WebView timers, then destroys the view. The field is set to null at the end, so the
     * WebView must not be used after this runs.
     */
    public void destroyWebView() {
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.pauseTimers();
        webView.destroy();
        webView = null;
    }
}
