/*
 * Displays an Archivo passed as the "archivo" extra, either inside a WebView or by handing its
 * link to another app, and can queue its download. onCreate reads the optional extras and sets the
 * toolbar title, then inicializar configures the WebView and its progress bar before abrirArchivo
 * picks how to open the file from its MIME type. The progress bar follows page loading, and Back
 * steps through WebView history before leaving the screen.
 */
package com.dalnebex.misturnosmovil;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Archivo;

public class VisualizadorArchivos extends AppCompatActivity {
    private WebView myWebView;
    private Archivo archivo;
    /**
     * Optional "titulo" extra; takes precedence over the file name as toolbar title.
     */
    private String titulo;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizador_archivos);
        FirebaseAnalytics acceso=FirebaseAnalytics.getInstance(this);
        Bundle extras = getIntent().getExtras();
        // Both extras are optional; with no "archivo" the WebView stays empty and descargarArchivo
        // does nothing.
        if(getIntent().hasExtra("archivo")) {
            archivo = (Archivo) extras.get("archivo");
        }
        if(getIntent().hasExtra("titulo")) {
            titulo = (String) extras.get("titulo");
        }
        inicializarToolbar();
        inicializar();
    }
    private void inicializarToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("WebBrowser");
        // Title order: titulo if given, else the Archivo's name, else the "WebBrowser" set just
        // above.
        if (titulo!=null) {getSupportActionBar().setTitle(titulo);}else if(archivo!=null){getSupportActionBar().setTitle(archivo.getNombre());}
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }
    private void inicializar()
    {
        myWebView = (WebView) findViewById(R.id.webview);
        WebSettings myWebSettings = myWebView.getSettings();

        // JavaScript is enabled so pages opened through loadURL can run their scripts.
        myWebSettings.setJavaScriptEnabled(true);
        myWebSettings.setDefaultTextEncodingName("utf-8");

        myWebSettings.setBuiltInZoomControls(true);
        myWebView.setVerticalScrollBarEnabled(true);
        myWebView.setHorizontalScrollBarEnabled(true);

        myWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                System.out.println("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps link navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        // Hidden until loading starts; onProgressChanged shows it below 100 and hides it again at
        // 100.
        mProgressBar.setVisibility(View.GONE);

        myWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress)
            {
                // The progress meter will automatically disappear when we reach 100%
                System.out.println("PROGRESS BAARR: "+progress);
                mProgressBar.setProgress(progress);
                if(progress == 100)
                {
                    mProgressBar.setVisibility(View.GONE);
                }
                else
                {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Called last so the WebView clients and progress bar are in place before any page starts
        // loading.
        abrirArchivo();
    }
    private void abrirArchivo()
    {
        if(archivo!=null)
        {
            String tipoMime=archivo.getTipoMime();
            // The type is matched in any case, so "url-interna" opens like "URL-Interna".
            if(tipoMime!=null&&tipoMime.toUpperCase().contains("URL"))
            {
                String url=archivo.obtenerAdjuntoUrlFormat();
                // Only the exact type "URL-Interna" (any letter case) loads inside this screen;
                // any other type containing "URL", such as plain "URL", goes out as an ACTION_VIEW
                // intent so the system chooses an app.
                if (tipoMime.equalsIgnoreCase("URL-Interna")) {
                    loadURL(url);
                } else {
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
            else if(archivo.getUrlVisualizacion()!=null&&!archivo.getUrlVisualizacion().isEmpty())
            {
                // Types without "URL" open the visualisation URL when it is non-empty; otherwise
                // nothing is loaded.
                loadURL(archivo.getUrlVisualizacion());
            }
        }
    }
    private void loadURL(String url)
    {
        System.out.println("=================================");
        // Both callers already run only with an Archivo present, so this check does not change
        // their result.
        if(archivo!=null)
        {
            System.out.println("Load URL: "+url);
            myWebView.loadUrl(url);
        }
    }

    /**
     * Public with a View parameter, the signature a layout onClick attribute needs. Queues the
     * download URL with the system DownloadManager, naming both the notification and the saved
     * file after the adjunto value, in the app's own external Downloads folder; the notification
     * stays after completion.
     */
    public void descargarArchivo(View view)
    {
        if(archivo!=null)
        {
            Uri Download_Uri = Uri.parse(archivo.getUrlDescarga());
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

            request.setDescription("El archivo esta por descargarse");
            request.allowScanningByMediaScanner();


            request.setTitle(archivo.getAdjunto());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(this,Environment.DIRECTORY_DOWNLOADS,archivo.getAdjunto());

            //Enqueue the download
            DownloadManager downloadManager= (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
}
