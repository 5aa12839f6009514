/*
 * Displays web content passed in intent extras: a URL, an HTML string, or both, with an optional
 * toolbar title. onCreate reads the extras first, and inicializarToolbar and inicializar then use
 * them, so the fields must be filled before those calls. A WebChromeClient drives a progress bar
 * from load progress, and the back key steps through the WebView's history before leaving the
 * screen.
 */
package com.dalnebex.misturnosmovil;

import android.graphics.Bitmap;
import android.os.Bundle;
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

public class UrlWebView extends AppCompatActivity {

    private WebView myWebView;
    private String titulo;
    private String url;
    private String html;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quienes_somos);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Each read is guarded by hasExtra, which also keeps bundle from being dereferenced when
        // the intent carries no extras and bundle is null.
        Bundle bundle = getIntent().getExtras();
        if (getIntent().hasExtra("url")) {
            this.url = (String) bundle.get("url");
        }

        if (getIntent().hasExtra("titulo")) {
            this.titulo = (String) bundle.get("titulo");
        }

        if (getIntent().hasExtra("html")) {
            this.html = (String) bundle.get("html");
        }

        inicializarToolbar();
        inicializar();


    }

    private void inicializarToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Generic title, replaced when a titulo extra was passed.
        getSupportActionBar().setTitle("WebBrowser");

        if(titulo!=null){
            getSupportActionBar().setTitle(titulo);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }


    private void inicializar(){


        myWebView = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = myWebView.getSettings();
        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setBuiltInZoomControls(true);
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
                return false;
            }



        });

        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        // Hidden until the first progress callback reports a load under way.
        mProgressBar.setVisibility(View.GONE);

        myWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int progress){
                System.out.println("PROGRESS BAARR: " + progress);
                mProgressBar.setProgress(progress);
                // A value of 100 means the page is done, so the bar hides; any lower value shows
                // it, for example 40 shows the bar at 40.
                if(progress == 100){
                    mProgressBar.setVisibility(View.GONE);
                }else{
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });



        System.out.println("=================================");
        System.out.println("Load URL: " + url);

        // If both url and html were passed, both loads are issued, with the HTML one last.
        if(url!=null) {
            myWebView.loadUrl(url);
        }


        if(html!=null) {
            // Uses a null base URL, and UTF-8 is named both in the MIME type and as the encoding.
            myWebView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8",
                    "UTF-8", null);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; for example, after following two links, two
        // presses return to the first page before a third closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event);
    }

}
