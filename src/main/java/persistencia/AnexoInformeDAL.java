/*
 * Reads, adds, modifies and removes report attachments through HTTP calls to a remote web service,
 * one operation name per method against a shared base URL. Each call sends the user's name,
 * password and system as parameters, and the writes also send the entity serialized to JSON with
 * Jackson. A null response body gives a null or false result rather than an exception, while
 * serialization and call errors propagate to the caller.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.AnexoInforme;
import entidad.Informe;
import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class AnexoInformeDAL {

	/**
	 * Built once when the class loads, from the configured service base URL; the operation name is
	 * passed separately to the HTTP helper.
	 */
	private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSAnexoInforme/";

	public static ArrayList<AnexoInforme> traerTodos(Persona persona, Informe informe) throws Exception {
		ArrayList<Parametro> parametros = new ArrayList<>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("cliente", persona.getUsr().getCliente()));
		// With no informe, informeId is omitted, so the request carries only the credential,
		// system and cliente parameters.
		if (informe != null) {
			parametros.add(new Parametro("informeId", informe.getCodigo()));
		}
		System.out.println("==============AnexoInformeDAL: traerTodos: ============");
		System.out.println("url: " + url);
		// Logs each parameter before the call with the password masked; modificar and eliminar log
		// nothing.
		for (int i = 0; i < parametros.size(); i++) {
			// la contraseña no se muestra en el log
			Object valor = "contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor();
			System.out.println(parametros.get(i).getNombreParametro() + ": " + valor);
		}
		System.out.println("==============AnexoInformeDAL: traerTodos: ============");
		String json = WebServiceUtils.llamadaHTTP(url, "traerTodos", parametros);
		ArrayList<AnexoInforme> lista = null;
		if (json != null) {
			lista = (ArrayList<AnexoInforme>) WebServiceUtils.serializarObjetoLista(json, new TypeReference<ArrayList<AnexoInforme>>() {
			}, false);
		}
		return lista;
	}

	/**
	 * Returns the entity built from the service's reply after insertion, not the argument, or null
	 * when the reply body is null.
	 */
	public static AnexoInforme agregar(Persona persona, AnexoInforme anexoInforme) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		String anexoInformeString = mapper.writeValueAsString(anexoInforme);

		ArrayList<Parametro> parametros = new ArrayList<>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("objeto", anexoInformeString));
		System.out.println("==============AnexoInformeDAL: agregar: ============");
		System.out.println("url: " + url);
		for (int i = 0; i < parametros.size(); i++) {
			// la contraseña no se muestra en el log
			Object valor = "contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor();
			System.out.println(parametros.get(i).getNombreParametro() + ": " + valor);
		}
		System.out.println("==============AnexoInformeDAL agregar ============");

		String json = WebServiceUtils.llamadaHTTP(url, "agregar", parametros);
		AnexoInforme anexoInformeNuevo = null;
		if (json != null) {
			anexoInformeNuevo = (AnexoInforme) WebServiceUtils.serializarObjeto(json, new TypeReference<AnexoInforme>() {
			}, false);
		}
		return anexoInformeNuevo;
	}

	/**
	 * Same request as agregar but against the modificar operation and without logging; the result
	 * comes from the reply, not from the object passed in.
	 */
	public static AnexoInforme modificar(Persona persona, AnexoInforme anexoInforme) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		String anexoInformeString = mapper.writeValueAsString(anexoInforme);
		ArrayList<Parametro> parametros = new ArrayList<>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("objeto", anexoInformeString));
		String json = WebServiceUtils.llamadaHTTP(url, "modificar", parametros);
		AnexoInforme anexoInformeRespuesta = null;
		if (json != null) {
			anexoInformeRespuesta = (AnexoInforme) WebServiceUtils.serializarObjeto(json, new TypeReference<AnexoInforme>() {
			}, false);
		}

		return anexoInformeRespuesta;	
	}

	/**
	 * The value passed as informeId is sent under the name codigo to the quitar operation; success
	 * means only that a non-null body came back, whatever its content.
	 */
	public static boolean eliminar(Persona persona, int informeId) throws Exception {
		ArrayList<Parametro> parametros = new ArrayList<>();
		try {
			parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
			parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
			parametros.add(new Parametro("sistema", Propiedades.sistema));
			parametros.add(new Parametro("codigo", informeId));
			
			String json = WebServiceUtils.llamadaHTTP(url, "quitar", parametros);	
			return json != null;
		} catch (Exception e) {
			throw e;
		}	
	}

}
