/*
 * Fetches a random ad every five minutes in the background and pushes it to the registered AdView.
 * On creation it loads the stored user, then starts one looping AsyncTask that calls
 * AdRequest.traerPublicidad. Each non-null result goes into a static field, and a main-thread
 * Handler then refreshes the listener view. AdView reads the shared static ad in loadAd and the
 * static user when recording clicks. Destroying the service cancels the task, which ends the loop.
 */
package com.dalnebex.misturnosmovil.ArgenAd;

import BDInterna.UsuarioBD;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dalnebex.misturnosmovil.ArgenAd.entidad.Publicidad;

import entidad.Persona;

/**
 * Servicio que se encarga de traer en un segundo plano una publicidad para mostrar en el AdView.
 * 
 */
public class ServicioAdView extends Service {

	/**
	 * Set once in cargaInicial and read by both the fetch loop and AdView. If it is null, every
	 * fetch returns null and the shown ad never changes.
	 */
	public static Persona usr;
	private Busqueda busquedaPublicidad;
	public static AdView UPDATE_LISTENER_AdView = null;
	private Handler handler;
	/**
	 * Pause between fetches in milliseconds: 300000 ms is five minutes.
	 */
	private long tiempoEspera = 300000l;
	private boolean stopAsynk = false;
	private int tipoUpdate = -1;
	/**
	 * Last non-null ad. Because it is static, a newly loaded AdView can show it at once.
	 */
	private static Publicidad publicidad;
	
	public static void setUpdateListenerAdView(AdView adView){
		UPDATE_LISTENER_AdView = adView;	
	}
	
	public static Publicidad getPublicidad(){
		return publicidad;	
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("INICIOO SERVICIOOO PUBLICIDADDDD!!!!!!: ");
		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// view.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The message code is ignored; any message refreshes the registered view with the
				// static ad.
				if(UPDATE_LISTENER_AdView != null){
					UPDATE_LISTENER_AdView.actualizarResumen(publicidad);	
				}
			}
		};
		cargaInicial();
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void cargaInicial() {
		// Read before the task starts, since the loop uses usr on every pass.
		usr = UsuarioBD.leerArchivo(getFilesDir());
		iniciarEnvio();
	}
	
	private void actualizarResumen(){
		if(handler != null) handler.sendEmptyMessage(0);
	}
	
	@Override
	public void onDestroy() {
		pararEnvio();
		super.onDestroy();
	}
	
	
	private void iniciarEnvio(){ 
		try {
			//Se comprueba si hay una tarea Asincrona en ejecución, si no la hay se dispara una.
			System.out.println("INICIANDO BUSQUEDA AdView ");
			// A task that exists and was not cancelled is taken as still running, so no second
			// loop is started.
			if (busquedaPublicidad != null && !busquedaPublicidad.isCancelled()){
				System.out.println("NOOO INICIALIZO LA BUSQUEDA AdView");
			}else {
				System.out.println("LO INICIALIZO LA BUSQUEDA AdView");
				busquedaPublicidad = new Busqueda();
				startMyTask(busquedaPublicidad);
			}
		} catch (Exception e) {	}
	} 
	
	private void pararEnvio() {
		try {
			System.out.println("PARANDOOO BUSQUEDAAA AdView");
			if(busquedaPublicidad != null){
				System.out.println("PARAR busquedaNotificaciones");
				// cancel(true) interrupts the sleeping thread, so Thread.sleep throws, the catch
				// ends doInBackground, and stopAsynk also stops the loop at its next check.
				busquedaPublicidad.cancel(true);
				busquedaPublicidad = null;
				stopAsynk = true;
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startMyTask(AsyncTask<Void, Void, Void> asyncTask) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			System.out.println("EJECUTANDO ASYNK POOL Busqueda AdView");
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        	System.out.println("EJECUTANDO ASYNK Busqueda AdView");
        	asyncTask.execute();
        }
	}

	/**
	 * Tarea asincrona que obtiene periódicamente una publicidad aleatoria
	 */
	class Busqueda extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Shadows the service's static ad. This field holds the latest fetch result, including
		 * null, while the static field keeps only non-null ads.
		 */
		private Publicidad publicidad;
		private AdRequest adRequest;

		@Override
		protected void onPreExecute() {	
			adRequest = new AdRequest();
		}

	    @Override
	    protected Void doInBackground(Void... unused) {
	    	try {
				while(!stopAsynk){	
					int idPublicidadActual = 0;
					if(publicidad!=null){
						idPublicidadActual = publicidad.getCodigo();
					}
					System.out.println("ServicioooAdView UsuarioooIdd: "+ usr);
					// Blocks on the web service call and then on the image download.
					publicidad = adRequest.traerPublicidad(usr);
					// Hands the result to onProgressUpdate on the main thread.
					publishProgress();
					Thread.sleep(tiempoEspera);	
				} 
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		    return null;
	    }
	    
	  	    
	    @Override
	    protected void onProgressUpdate(Void... progress) {
	    	// A failed fetch (null) leaves the ad already shown in place.
	    	if(publicidad != null){
	    		ServicioAdView.this.publicidad = publicidad;
				actualizarResumen();
	    	}
	    }
	    
	    
	    @Override
	    protected void onPostExecute(Void unused) {
	      super.onPostExecute(unused);
	  
	    }
	}
}
