/*
 * Shows the current ad as an image inside a RelativeLayout and opens its link when tapped. The
 * image stays hidden until loadAd makes this view ServicioAdView's single static listener and
 * passes it the last ad that service fetched. Later fetches arrive through actualizarResumen. A
 * tap opens the ad's redirect URL and then, on a background thread, records the click for the user
 * the service loaded. An optional adSize attribute of BANNER gives the image a fixed banner size.
 */
package com.dalnebex.misturnosmovil.ArgenAd;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnebex.argenad.R;
import com.dalnebex.misturnosmovil.ArgenAd.entidad.Publicidad;

/**
 * La clase AdView permite mostrar una publicidad en pantalla.
 * 
 */
public class AdView extends RelativeLayout{
	/**
	 * Kept so the click task, an inner class, can start the browser activity.
	 */
	private Context context;
	private ImageView imagenPublicidad;
	private boolean stopAsynk;
	
	public AdView(Context context) {
		this(context, null);
	}
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		imagenPublicidad = new ImageView(context);
		// Placeholder drawable only; the image is hidden until an ad arrives.
		imagenPublicidad.setImageDrawable(context.getResources().getDrawable(android.R.drawable.arrow_down_float));
		imagenPublicidad.setScaleType(ImageView.ScaleType.FIT_XY);
		
		addView(imagenPublicidad);		
		manejoAtributos(context, attrs);
		// Hidden after the attributes are applied, so nothing shows until actualizarResumen
		// receives a non-null ad.
		imagenPublicidad.setVisibility(GONE);
	}
	
	/**
	 * Registra el componente para recibir publicidades y muestra la publicidad actual
	 */
	public void loadAd() {
		// Only one AdView is tracked at a time, so registering this one replaces any earlier view,
		// which then stops getting updates.
		ServicioAdView.setUpdateListenerAdView(this);
		// This is null if the service has not fetched an ad yet; the view then stays hidden until
		// the service's next successful fetch.
		actualizarResumen(ServicioAdView.getPublicidad());
	}
	
	public void actualizarResumen(Publicidad publicidad) {
        // A null ad leaves the current image, visibility and click listener unchanged.
        if(publicidad != null){
        	imagenPublicidad.setImageBitmap(publicidad.getImagenAMostrar());
        	imagenPublicidad.setVisibility(VISIBLE);
        	// Each call replaces the listener, so a tap always uses the ad shown most recently.
        	imagenPublicidad.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The click opens the URL of this ad and is recorded with its code.
					PublicidadClick publicidadClick = new PublicidadClick(publicidad.getUrlRedireccion(), publicidad.getCodigo());
					startMyTask(publicidadClick);
				}
			});
        }     
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startMyTask(AsyncTask<Void, Void, Void> asyncTask) {
		// From Honeycomb on, execute() runs tasks one at a time on a serial executor. The thread
		// pool lets the click request run alongside other tasks, such as the service's
		// long-sleeping fetch loop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			System.out.println("EJECUTANDO ASYNK POOL PublicidadClick");
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        	System.out.println("EJECUTANDO ASYNK PublicidadClick");
        	asyncTask.execute();
        }
	}

	
	private void manejoAtributos(Context context, AttributeSet attrs) {
		// Only the attributes actually set in the layout are visited, through getIndexCount.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdViewAtributes);
		for (int i = 0; i < typedArray.getIndexCount(); i++){
		    switch (typedArray.getIndex(i)) {
		        case R.styleable.AdViewAtributes_adSize:
		        	// Any adSize other than BANNER leaves the image's size as it was.
		        	if(((String) typedArray.getText(R.styleable.AdViewAtributes_adSize)).equalsIgnoreCase("BANNER")){
		        		// The banner is 320 by 50 density-independent pixels converted to pixels;
		        		// with a density of 2.0 this gives 640 by 100.
		        		float scale = getResources().getDisplayMetrics().density;
			        	int height = (int)(50 * scale);
			        	int width = (int)(320 * scale);
			        	try {
			        		android.widget.RelativeLayout.LayoutParams params = new 
							android.widget.RelativeLayout.LayoutParams(width, height);
			        		params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			        		imagenPublicidad.setLayoutParams(params);
						}
						catch (Exception e) {
							// If the RelativeLayout params fail, these fallbacks retry the same
							// size with more general LayoutParams types. If all of them fail, the
							// size stays unchanged.
							try {
								android.widget.LinearLayout.LayoutParams params = new 
								android.widget.LinearLayout.LayoutParams(width, height);
								imagenPublicidad.setLayoutParams(params);
							} catch (Exception e2) {
								try {
									android.view.ViewGroup.LayoutParams params = new 
									android.view.ViewGroup.LayoutParams(width, height);
									imagenPublicidad.setLayoutParams(params);
								} catch (Exception e3) {}
							}
						}
		        	}
		            break;
		    }
		}
	}
	
	/**
	 * A new task is made for each tap. The browser opens on the UI thread before the network call,
	 * so recording the click never delays navigation.
	 */
	class PublicidadClick extends AsyncTask<Void, Void, Void> {
		
		private String url;
		private int codigo;
		
		public PublicidadClick(String url, int codigo) {
			this.url = url;
			this.codigo = codigo;
		}

		@Override
		protected void onPreExecute() {	
			// Runs on the UI thread before doInBackground starts.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			context.startActivity(i);			
		}

	    @Override
	    protected Void doInBackground(Void... unused) {
	    	try {
	    		System.out.println("PublicidadClick!!!!!!!!!!!!!!");
	    		// Uses the user loaded by ServicioAdView. If none was loaded,
	    		// insertarPublicidadClick gets null and returns false without making a request.
	    		System.out.println("AdView UsuarioooIdd: "+ ServicioAdView.usr);
	    		// The insert result is not used.
	    		AdRequest.insertarPublicidadClick(ServicioAdView.usr, codigo);			
	    		
	    	} catch (Exception e) {
				// Failures are only logged; the browser has already been opened.
				e.printStackTrace();
			}
		    return null;
	    }
	    
	  	    
	    @Override
	    protected void onProgressUpdate(Void... progress) {
	      
	    }
	    
	    
	    @Override
	    protected void onPostExecute(Void unused) {
	      super.onPostExecute(unused);
	  
	    }
	}
}
