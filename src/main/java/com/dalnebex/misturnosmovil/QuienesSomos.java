/*
 * Shows a web page for the configured client in a WebView, with the toolbar title and an extra URL
 * flag taken from optional intent extras. Links to Instagram, Facebook and WhatsApp are passed to
 * RedesSociales, and every other link loads inside the WebView. A progress bar follows the page
 * load, and the back key steps through the web history before leaving the screen.
 */
package com.dalnebex.misturnosmovil;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import bussines.Propiedades;

import com.dalnebex.misturnosmovil.bussines.RedesSociales;
import com.google.firebase.analytics.FirebaseAnalytics;

public class QuienesSomos extends AppCompatActivity {

    private WebView myWebView;
    private ProgressBar mProgressBar;
    private boolean usaUrl2;
    private String titulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quienes_somos);

        FirebaseAnalytics.getInstance(this);

        Bundle bundle = getIntent().getExtras();
        // Both extras are optional; without them, usaUrl2 stays false and titulo stays null.
        if(getIntent().hasExtra("usaUrl2")){
            usaUrl2 = (boolean) bundle.get("usaUrl2");
        }
        if(getIntent().hasExtra("titulo")){
            titulo = (String) bundle.get("titulo");
        }


        inicializarToolbar();

        inicializar();

    }

    private void inicializarToolbar() {
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        // The default title is replaced only when a titulo extra was supplied.
        getSupportActionBar().setTitle("Quienes Somos");
        if(titulo != null)
            getSupportActionBar().setTitle(titulo);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar() {



        myWebView = (WebView) findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the link. The checks run in order, so
            // a URL matching several hosts goes to the first handler that matches.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Los enlaces a redes sociales se abren en sus aplicaciones
                if(url!=null && url.contains("www.instagram.com")) {
                    RedesSociales.openInstagramIntent(url,QuienesSomos.this);
                    return true;
                }

                if(url!=null && url.contains("facebook.com")) {
                    RedesSociales.openFacebookIntent(url,QuienesSomos.this);
                    return true;
                }
                if(url!=null && url.contains("api.whatsapp.com")) {
                    // Only what follows the WhatsApp send prefix is passed on, so
                    // "...send?phone=123" becomes "123".
                    RedesSociales.openWhatsApp(url.replace("https://api.whatsapp.com/send?phone=",""),QuienesSomos.this);
                    return true;
                }

                return false;
            }
        });

        // The address carries Propiedades.clienteId as a query parameter, and usaUrl2 adds one
        // more parameter.
        String url = "https://turnos.example/RedireccionWebCliente/Default.aspx?clienteId=" + Propiedades.clienteId;
        if(usaUrl2){
            url += "&usaUrl2=true";
        }


        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        // Hidden until the first progress report arrives.
        mProgressBar.setVisibility(View.GONE);

        myWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                System.out.println("PROGRESS BAARR: " + progress);
                mProgressBar.setProgress(progress);
                // The bar is visible while progress is below 100 and hidden at 100.
                if(progress == 100){
                    mProgressBar.setVisibility(View.GONE);
                }else{
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Passing true also clears disk-cached files, so the page is fetched again each time the
        // screen opens.
        myWebView.clearCache(true);

        myWebView.loadUrl(url);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one page back in the WebView while history exists; otherwise the activity
        // handles it normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
