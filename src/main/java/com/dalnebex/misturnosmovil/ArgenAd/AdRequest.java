package com.dalnebex.misturnosmovil.ArgenAd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.dalnebex.misturnosmovil.ArgenAd.entidad.Publicidad;
import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Persona;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import utils.WebServiceUtils;

/**
 * La clase AdRequest permite obtener una publicidad aleatoria
 * 
 */
public class AdRequest {
	private static String url = System.getProperty("misturnos.urlPublicidad", "https://ads.example/WebServices/WebServicePublicidad/WSPublicidad.asmx"); 
	private static final boolean failOnUnknowProperties=false;

	/**
	 * Obtiene una publicidad aleatoria 
	 * @param personaLogueada
	 * Se le debe pasar un objeto Persona el cual deberá tener el objeto Usuario instanciado
	 * con el usuario y contraseña válidos en el sistema.
	 * @return
	 * Devuelve la publicidad aleatoria.
	 */
	public static Publicidad traerPublicidad(Persona personaLogueada){
		// Without a person and its user, no request is made and null is returned. The user name
		// and password are sent as the credentials of the call.
		if(personaLogueada!=null && personaLogueada.getUsr()!= null){	
		String resultadoWS = null;
		Publicidad publicidad = null;
		ArrayList<Parametro> listaParametros = new ArrayList<Parametro>();

		// The log loop below hides a value only when its name is exactly "contraseña", so renaming
		// that parameter would print the password.
		listaParametros.add(new Parametro("usuario", personaLogueada.getUsr().getNombreUsuario()));	
		listaParametros.add(new Parametro("contraseña", personaLogueada.getUsr().getContraseña()));
		listaParametros.add(new Parametro("sistema", Propiedades.sistema));
		listaParametros.add(new Parametro("clienteId", Propiedades.clienteId));
		listaParametros.add(new Parametro("personaId", personaLogueada.getCodigo()));

		System.out.println("--------------traerPublicidadRandom-------------------");
		System.out.println("URL: " + url);
		for(int i = 0; i < listaParametros.size(); i++ ){
			Parametro parametro = listaParametros.get(i);
			// La contraseña no se muestra en el log
			boolean esClave = "contraseña".equals(parametro.getNombreParametro());
			System.out.println(parametro.getNombreParametro()+": "+(esClave ? "****" : parametro.getValor()));
		}
		System.out.println("##########traerPublicidadRandom##########");

		try {
			// Any failure in the call or in deserialization is only printed. publicidad then stays
			// null and the method returns null.
			resultadoWS = WebServiceUtils.llamarWS(url, "traerPublicidadRandom", listaParametros);
			System.out.println("RESULTADOOOO traerPublicidad::: " + resultadoWS);
			if(resultadoWS != null){
				publicidad = (Publicidad) WebServiceUtils.serializarObjeto(resultadoWS, new TypeReference<Publicidad>(){},failOnUnknowProperties);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs outside the try. cargarBitmap accepts null, and getBitmapFromURL catches its
		// own IOException.
		return cargarBitmap(publicidad);
		}else{
			return null;
		}
	}

	/**
	 * The ad is returned even when its image cannot be loaded; the image to show is then null.
	 */
	private static Publicidad cargarBitmap(Publicidad publicidad) {
		if(publicidad != null){
			if(publicidad.getUrlImagenPublicidad() != null){
				publicidad.setImagenAMostrar(getBitmapFromURL(publicidad.getUrlImagenPublicidad()));
			}
		}
		return publicidad;
	}

	/**
	 * This is a blocking network read, so it must run off the main thread; here it is reached from
	 * the service's background task. It returns null on IOException or when the data cannot be
	 * decoded as an image.
	 */
	private static Bitmap getBitmapFromURL(String src) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Ingresa un registro de que se hizo click sobre una publicidad
	 * @param personaUsuario
	 * Se le debe pasar un objeto Persona el cual deberá tener el objeto Usuario instanciado
	 * con el usuario y contraseña válidos en el sistema.
	 * @param idPublicidad
	 * Código de la publicidad sobre la que se hizo click
	 * @return
	 * Devuel TRUE si pudo insertar el clkick FALSE si no pudo hacerlo
	 */
	public static boolean insertarPublicidadClick(Persona personaUsuario, int idPublicidad){
		if(personaUsuario!=null && personaUsuario.getUsr()!= null){
		String resultadoWS;
		ArrayList<Parametro> lista = new ArrayList<Parametro>();
		lista.add(new Parametro("usuario", personaUsuario.getUsr().getNombreUsuario()));	
		lista.add(new Parametro("contraseña", personaUsuario.getUsr().getContraseña()));	
		lista.add(new Parametro("sistema", Propiedades.sistema));
		lista.add(new Parametro("clienteId", Propiedades.clienteId));
		lista.add(new Parametro("personaId", personaUsuario.getCodigo()));
		// Unlike traerPublicidad, the click also sends the user code and the ad code.
		lista.add(new Parametro("usuarioId", personaUsuario.getUsr().getCodigo()));
		lista.add(new Parametro("publicidadId", idPublicidad));	
		System.out.println("--------------insertarClick-------------------");
		System.out.println("URL: " + url);
		for(int i = 0; i < lista.size(); i++ ){
			Parametro parametro = lista.get(i);
			// La contraseña no se muestra en el log
			boolean esClave = "contraseña".equals(parametro.getNombreParametro());
			System.out.println(parametro.getNombreParametro()+": "+(esClave ? "****" : parametro.getValor()));
		}
		System.out.println("##########insertarClick##########");
		boolean resultado = false;
		try {
			resultadoWS = WebServiceUtils.llamarWS(url, "insertarClick", lista);
			System.out.println("RESULTADOOOO insertarClick::: " + resultadoWS);
			// Any non-empty answer other than "false", in any letter case, counts as success: "0"
			// gives true, "FALSE" gives false.
			if(resultadoWS!=null && !resultadoWS.isEmpty() && !resultadoWS.equalsIgnoreCase("false")){				
				resultado = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultado;
		}else{
			return false;
		}
	}
}
