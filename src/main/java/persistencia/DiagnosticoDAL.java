/*
 * Fetches the diagnoses for a branch from a remote web service, sending the user's credentials,
 * system, the configured client id and the branch id. Every exception, including a failed call or
 * an unparsable reply, is printed and turned into a null result, so callers cannot tell an error
 * from a null response.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Diagnostico;
import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class DiagnosticoDAL {

	private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSDiagnostico/";
	private static final boolean failOnUnknowProperties = false;
	
	/**
	 * Declares no checked exception: the try block below absorbs them all, leaving lista null.
	 */
	public static ArrayList<Diagnostico> traer(Persona persona, int sucursalId) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		// The client id comes from static configuration, not from the persona's user as in
		// AnexoInformeDAL.
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		parametros.add(new Parametro("sucursalId", sucursalId ));
		
		System.out.println("==============DiagnosticoDAL traer==============");
		System.out.println("URL: " + url);
		for ( int i = 0; i < parametros.size();i++) {
			// la contraseña no se muestra en el log
			Object valor = "contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor();
			System.out.println(parametros.get(i).getNombreParametro() + ": " + valor);
		}
		System.out.println("==============***********************==============");
		
		String json;
		ArrayList<Diagnostico> lista = null;
		try {
			json = WebServiceUtils.llamadaHTTP(url, "traer", parametros);
			if (json != null) {
				lista = (ArrayList<Diagnostico>) WebServiceUtils.serializarObjetoLista(json, new TypeReference<ArrayList<Diagnostico>>() {
					
				}, failOnUnknowProperties);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return lista;
	}
}
