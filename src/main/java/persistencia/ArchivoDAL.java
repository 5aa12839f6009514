/*
 * Adds and modifies file records by sending them as JSON to a remote web service over HTTP, with
 * the user's name, password and system as parameters. Both methods deserialize the service's reply
 * into a new Archivo and return null when the reply body is null; serialization and call errors
 * propagate.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.Archivo;
import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class ArchivoDAL {

	/**
	 * Computed once at class load from the configured base URL and shared by both methods.
	 */
	private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSArchivo/";
	
	public static Archivo agregar(Persona persona, Archivo archivo) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		String archivoString = mapper.writeValueAsString(archivo);
		
		ArrayList<Parametro> parametros = new ArrayList<>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("objeto", archivoString));
		System.out.println("==============ArchivoDAL: agregar: ============");
		System.out.println("url: " + url);
		// Prints every parameter before the call, replacing the password value with asterisks.
		for ( int i = 0; i < parametros.size(); i++) {
			// la contraseña no se muestra en el log
			Object valor = "contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor();
			System.out.println(parametros.get(i).getNombreParametro() + ": " + valor);
		}
		System.out.println("==============ArchivoDAL agregar ============");
		
		String json = WebServiceUtils.llamadaHTTP(url, "agregar", parametros);
		Archivo archivoNuevo = null;
		if (json != null) {
			archivoNuevo = (Archivo) WebServiceUtils.serializarObjeto(json, new TypeReference<Archivo>() {}, false);
		}
		return archivoNuevo;
	}
	
	/**
	 * Unlike agregar, logs nothing; callers should use the returned object, which is built from
	 * the reply rather than from the argument.
	 */
	public static Archivo modificar(Persona persona, Archivo archivo) throws Exception {
		
		ObjectMapper mapper = new ObjectMapper();
		String archivoString = mapper.writeValueAsString(archivo);
		
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("objeto", archivoString));
		
		String json = WebServiceUtils.llamadaHTTP(url, "modificar", parametros);
		Archivo archivoRespuesta = null;
		if ( json != null ) {
			archivoRespuesta = (Archivo) WebServiceUtils.serializarObjeto(json, new TypeReference<Archivo>(){}, false);
		}
		return archivoRespuesta;
	}
}
