/*
 * Shows a survey or other web content in a WebView, configured from intent extras and then from
 * the URL's own query parameters. onCreate reads the extras, and inicializar lets URL parameters
 * override them, sets the toolbar, asks for storage permission, appends the user's data when
 * enabled, registers a download receiver and loads the page. Downloads go through DownloadManager,
 * and the receiver opens the finished file with a viewing intent. When limpiarGoogleForms is set,
 * each finished page gets fixed JavaScript snippets that remove page elements, and
 * noUsarBackHistory decides whether Back walks the WebView history.
 */
package com.dalnebex.misturnosmovil;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import entidad.Persona;

import java.io.File;
import java.util.ArrayList;

public class WebViewEncuestas extends AppCompatActivity {

    private Persona usr;
    private int clienteId;
    private WebView myWebView;
    private ProgressBar mProgressBar;
    private File downloadedFile;
    /**
     * Starts as the url extra and may be null, in which case only html is loaded; it grows when
     * personal parameters are appended.
     */
    private String url;
    private String html;
    private String titulo;
    private boolean limpiarGoogleForms;
    /**
     * When true, Back leaves the activity through default handling instead of stepping back
     * through WebView history.
     */
    private boolean noUsarBackHistory;
    /**
     * When true, name, surname, document number, age and email are appended as query parameters
     * before the page loads.
     */
    private boolean agregarParametrosDatosPersonales;
    /**
     * Request code that tags the storage permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1245;

    /**
     * Id returned by DownloadManager.enqueue for the latest download; set to -1 once its
     * completion is handled so later broadcasts are ignored, and 0 before any download starts.
     */
    private long downloadID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quienes_somos);

        Bundle extras = getIntent().getExtras();
        // DatosUsuario is read unconditionally, while the other extras are optional and leave
        // their fields at null, 0 or false. The casts unbox, so each extra must have been stored
        // as the matching Integer, String or Boolean, or a ClassCastException is thrown.
        this.usr = (Persona) extras.get("DatosUsuario");
        if(getIntent().hasExtra("clienteId")) {
            this.clienteId = (int)extras.get("clienteId");
        }
        if(getIntent().hasExtra("url")) {
            this.url = (String)extras.get("url");
        }
        if(getIntent().hasExtra("titulo")) {
            this.titulo = (String)extras.get("titulo");
        }
        if(getIntent().hasExtra("html")) {
            this.html = (String)extras.get("html");
        }
        if(getIntent().hasExtra("limpiarGoogleForms")) {
            this.limpiarGoogleForms = (boolean)extras.get("limpiarGoogleForms");
        }
        if(getIntent().hasExtra("noUsarBackHistory")) {
            this.noUsarBackHistory = (boolean)extras.get("noUsarBackHistory");
        }
        if(getIntent().hasExtra("agregarParametrosDatosPersonales")) {
            this.agregarParametrosDatosPersonales = (boolean)extras.get("agregarParametrosDatosPersonales");
        }
        this.inicializar();
    }

    private void inicializarToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(myToolbar);

        // The app name is the fallback title, and titulo, whether from the extra or the URL,
        // replaces it when it is non-null.
        getSupportActionBar().setTitle(R.string.app_name);
        if (titulo != null) {
            getSupportActionBar().setTitle(titulo);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar() {

        // The URL's options, its titulo among them, are read before the toolbar shows the title.
        this.cargarConfiguracionDesdeURL();

        this.inicializarToolbar();

        // The permission request is asynchronous, so setup and loading go on without waiting for
        // the user's answer.
        this.solicitarPermisoAlmacenamiento();

        // Runs after cargarConfiguracionDesdeURL so that the URL's own flag decides, and before
        // cargarWebView so that the loaded URL carries the data.
        this.url = this.agregarParametrosDatosPersonales(this.url);

        this.myWebView = (WebView) findViewById(R.id.webview);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        this.cargarWebView();
    }

    private String agregarParametrosDatosPersonales(String url) {

        if(this.agregarParametrosDatosPersonales && usr != null) {
            if(usr.getNombre() != null) {
                url += "&txtNombre=" + Uri.encode(String.valueOf(usr.getNombre()));
            }
            if(usr.getApellido() != null) {
                url += "&txtApellido=" + Uri.encode(String.valueOf(usr.getApellido()));
            }
            if(usr.getNroDocumento() != null) {
                url += "&txtDNI=" + Uri.encode(String.valueOf(usr.getNroDocumento()));
            }
            // Age and email depend on clienteId, which stays 0 when that extra was absent; age is
            // numeric, so it is added without encoding and only when it is positive.
            if(usr.obtenerEdad(clienteId)>0) {
                url += "&txtEdad=" + usr.obtenerEdad(clienteId);
            }
            if(usr.obtenerMail(clienteId)!=null) {
                url += "&txtEmail=" + Uri.encode(String.valueOf(usr.obtenerMail(clienteId)));
            }
        }

        return url;
    }

    private void cargarConfiguracionDesdeURL() {
        if (url != null) {
            // Parameters that are present and non-empty override the matching extras, and absent
            // or empty ones leave them as they are. Boolean.parseBoolean returns true only for
            // "true" in any letter case, so "1" or "yes" sets a flag to false.
            Uri uri = Uri.parse(this.url);
            String tituloURL = uri.getQueryParameter("titulo");
            String limpiarGoogleFormsURL = uri.getQueryParameter("limpiarGoogleForms");
            String noUsarBackHistoryURL = uri.getQueryParameter("noUsarBackHistory");
            String agregarParametrosDatosPersonalesURL = uri.getQueryParameter("agregarParametrosDatosPersonales");

            if (tituloURL != null && !tituloURL.isEmpty()) {
                this.titulo = tituloURL;
            }
            if (limpiarGoogleFormsURL != null && !limpiarGoogleFormsURL.isEmpty()) {
                this.limpiarGoogleForms = Boolean.parseBoolean(limpiarGoogleFormsURL);
            }
            if (noUsarBackHistoryURL != null && !noUsarBackHistoryURL.isEmpty()) {
                this.noUsarBackHistory = Boolean.parseBoolean(noUsarBackHistoryURL);
            }
            if (agregarParametrosDatosPersonalesURL != null && !agregarParametrosDatosPersonalesURL.isEmpty()) {
                this.agregarParametrosDatosPersonales = Boolean.parseBoolean(agregarParametrosDatosPersonalesURL);
            }
        }
    }

    private void solicitarPermisoAlmacenamiento() {
        // Permiso de almacenamiento para poder descargar archivos
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    private void cargarWebView() {
        // JavaScript must be on both for the page itself and for the cleanup snippets injected
        // through javascript: URLs.
        this.myWebView.getSettings().setJavaScriptEnabled(true);
        this.myWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, final String url) {
                System.out.println("onPageFinished!!!!!!!\n" + url);
                // The snippets run after every page finish, including navigations inside the form.
                // Each is wrapped in its own function, so its var declarations stay local, and is
                // sent as a separate javascript: URL, so an exception in one snippet leaves the
                // others to run.
                if (limpiarGoogleForms) {
                    ArrayList<String> codigosJS = codigosJSLimpiezaGoogleForms();
                    if (codigosJS != null) {
                        for (int i = 0; i < codigosJS.size(); i++) {
                            System.out.println("==============");
                            System.out.println(codigosJS.get(i));

                            String javaScript = "javascript:(function() {"+codigosJS.get(i)+"})()";
                            myWebView.loadUrl(javaScript);
                            System.out.println("**************");
                        }
                    }
                }

                System.out.println("*******onPageFinished!!!!!!!");
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                System.out.println(description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, which keeps navigation
                // inside this activity.
                return false;
            }
        });

        this.myWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                System.out.println("DESCARGAAA!!!: " + url);
                System.out.println("userAgent: " + userAgent);
                System.out.println("contentDisposition: " + contentDisposition);
                System.out.println("mimetype: " + mimetype);
                System.out.println("contentLength: " + contentLength);
                Uri source = Uri.parse(url);


                DownloadManager.Request request = new DownloadManager.Request(source);

                // The name is guessed from the URL, the Content-Disposition header and the MIME
                // type, and the same name is used for the destination in the public Downloads
                // directory.
                final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                File publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                downloadedFile = new File(publicDownloads, fileName);

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // Only the latest id is kept, so if a second download starts before the first
                // finishes, the first's completion broadcast no longer matches and that file is
                // not opened.
                downloadID = dm.enqueue(request);

                Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
                        Toast.LENGTH_LONG).show();
            }

        });
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        // Stays hidden until the first progress callback below 100.
        mProgressBar.setVisibility(View.GONE);
        this.myWebView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                System.out.println("PROGRESS BAARR: " + progress);
                mProgressBar.setProgress(progress);

                // Example: progress 40 shows the bar filled to 40, and reaching 100 hides it
                // again.
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

        });

        // Passing true also clears disk-cached files, so the page is fetched fresh each time the
        // activity opens.
        this.myWebView.clearCache(true);
        System.out.println("=================================");
        System.out.println("Load URL: " + this.url);
        // When both url and html are set, both loads are issued and the html load, issued last,
        // takes over the WebView.
        if(this.url != null){
            this.myWebView.loadUrl(this.url);
        }
        if(this.html != null) {
            this.myWebView.loadDataWithBaseURL(null, this.html, "text/html; charset=utf-8", "UTF-8", null);
        }
    }


    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // -1 means no download is pending, so the broadcast is ignored without reading it.
            if(downloadID == -1){
                return;
            }

            try {
                // The broadcast arrives for every DownloadManager download, so only the id this
                // activity enqueued is handled.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadID == id) {
                    Toast.makeText(WebViewEncuestas.this, "Descarga finalizada", Toast.LENGTH_SHORT).show();
                    openDownloadedAttachment(ctxt, downloadID);
                    downloadID = -1;
                }
            } catch( Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // Reads the download's row, and the file is opened only when the status is successful and
        // a local URI is present.
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        cursor.close();
    }

    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(this, getPackageName() + ".providers", file);

            }
            try{
                Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
                openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
                // Grants the receiving app temporary read access to the content URI; the catch
                // covers the case where no installed app handles the MIME type.
                openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(openAttachmentIntent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the snippets in the order they run. Each looks up elements by class name and removes
     * the first match, or that match's parent for the first two, while the fourth removes the link
     * container's children whose text differs from one fixed label.
     */
    private ArrayList<String> codigosJSLimpiezaGoogleForms() {
        ArrayList<String> codigos = new ArrayList<>();
        codigos.add(
                "var footerDescripcion = document.getElementsByClassName(\"freebirdFormviewerViewFooterDisclaimer freebirdFormviewerViewFooterNoTextDecoration freebirdDisclaimerColor\");\n" +
                "console.log(footerDescripcion[0]);\n" +
                "\n" +
                "footerDescripcion[0].parentNode.parentNode.removeChild(footerDescripcion[0].parentNode);"
        );
        codigos.add(
                "var footerDescripcion = document.getElementsByClassName(\"freebirdFormviewerViewFooterDisclaimer freebirdDisclaimerColor\");\n" +
                "console.log(footerDescripcion[0]);\n" +
                "\n" +
                "footerDescripcion[0].parentNode.parentNode.removeChild(footerDescripcion[0].parentNode);"
        );
        codigos.add(
                "var footerDescripcion = document.getElementsByClassName(\"freebirdFormviewerViewNavigationPasswordWarning\");\n" +
                "console.log(footerDescripcion[0]);\n" +
                "\n" +
                "footerDescripcion[0].parentNode.removeChild(footerDescripcion[0]);"
        );
        codigos.add(
                "var footerDescripcion = document.getElementsByClassName(\"freebirdFormviewerViewResponseLinksContainer\");\n" +
                "console.log(footerDescripcion[0]);\n" +
                "\n" +
                "console.log(\"*****\");\n" +
                "\n" +
                "var childs = footerDescripcion[0].childNodes;\n" +
                "\n" +
                "for (i = 0; i < childs.length; i++) { \n" +
                "\tvar innerText = childs[i].innerText;\n" +
                "    console.log(innerText);\n" +
                "\tif(innerText != \"Ver tu puntuación\"){\n" +
                "\t\tfooterDescripcion[0].removeChild(childs[i]);\n" +
                "    }\n" +
                "}"
        );
        codigos.add(
                "var footerDescripcion = document.getElementsByClassName(\"freebirdFormviewerViewFeedbackSubmitFeedbackButton\");\n" +
                "                console.log(footerDescripcion[0]);\n" +
                "                footerDescripcion[0].parentNode.removeChild(footerDescripcion[0]);"
        );
        codigos.add(
                "var footerDescripcion = document.getElementsByClassName(\"formFooter\");\n" +
                "                                console.log(footerDescripcion[0]);\n" +
                "                                footerDescripcion[0].parentNode.removeChild(footerDescripcion[0]);"
        );
        codigos.add(
                "var footerDescripcion = document.getElementsByClassName(\"form-footer\");\n" +
                "                                console.log(footerDescripcion[0]);\n" +
                "                                footerDescripcion[0].parentNode.removeChild(footerDescripcion[0]);"
        );
        return codigos;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack() && !this.noUsarBackHistory) {
            // Back steps through history only when there is history and noUsarBackHistory is
            // false.
            myWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registerReceiver call in inicializar, so the activity is not kept
        // registered after it is destroyed.
        unregisterReceiver(onDownloadComplete);
    }

}
