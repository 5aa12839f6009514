/*
 * Reads and writes clinical-history evolution entries through a remote web service: two lookups,
 * by patient and by entry id, and two writes that send the entry as JSON. The lookups deserialize
 * with the two-argument helper and let exceptions reach the caller; the writes catch every
 * exception and report the outcome only as a boolean parsed from the reply text.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.EvolucionHistoriaClinica;
import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class EvolucionHistoriaClinicaDAL {

	private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSEvolucionHistoriaClinica/";

	/**
	 * Returns null rather than an empty list when the reply body is null; the raw reply is printed
	 * in full before parsing.
	 */
	public static ArrayList<EvolucionHistoriaClinica> traer(Persona persona, int pacienteId) throws Exception {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("pacienteId", pacienteId));

		System.out.println("-----------WSEvolucionHistoriaClinica traer------------");
		System.out.println("WSEvolucionHistoriaClinica url: " + url);
		for (int i = 0; i < parametros.size(); i++) {
			// la contraseña no se muestra en el log
			Object valor = "contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor();
			System.out.println(parametros.get(i).getNombreParametro() + ": " + valor);
		}
		System.out.println("-----------------------------------------------------");

		// Exceptions from the HTTP call or from parsing propagate, since this method has no try
		// block.
		String json = WebServiceUtils.llamadaHTTP(url, "traer", parametros);
		ArrayList<EvolucionHistoriaClinica> lista = null;
		if (json != null) {
			System.out.println("RESULTADO: \n" + json);
			// Uses the two-argument overload, with no explicit unknown-properties flag, unlike the
			// other DAL classes here.
			lista = (ArrayList<EvolucionHistoriaClinica>) WebServiceUtils.serializarObjetoLista(json,
					new TypeReference<ArrayList<EvolucionHistoriaClinica>>() {
					});
		}

		return lista;
	}

	/**
	 * The entry id travels as objetoId to the traerEvolucionHistoriaClinica operation; the result
	 * is null for a null reply.
	 */
	public static EvolucionHistoriaClinica traerEvolucionHistoriaClinica(Persona persona, int codigo) throws Exception {

		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("objetoId", codigo));

		System.out.println("-----------WSEvolucionHistoriaClinica traerEvolucionHistoriaClinica------------");
		System.out.println("WSEvolucionHistoriaClinica url: " + url);
		for (int i = 0; i < parametros.size(); i++) {
			// la contraseña no se muestra en el log
			Object valor = "contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor();
			System.out.println(parametros.get(i).getNombreParametro() + ": " + valor);
		}
		System.out.println("-----------------------------------------------------");
		String json = WebServiceUtils.llamadaHTTP(url, "traerEvolucionHistoriaClinica", parametros);
		EvolucionHistoriaClinica evolucion = null;
		if (json != null) {
			System.out.println("RESULTADO: \n" + json);
			evolucion = (EvolucionHistoriaClinica) WebServiceUtils.serializarObjeto(json, new TypeReference<EvolucionHistoriaClinica>() {
			});
		}

		return evolucion;
	}

	/**
	 * Serialization happens inside the try, so a Jackson failure is printed and gives false
	 * instead of propagating, despite the throws clause.
	 */
	public static boolean agregar(Persona persona, EvolucionHistoriaClinica evolucion) throws Exception {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		ObjectMapper mapper = new ObjectMapper();

		boolean resultado = false;
		try {
			String objetoString = mapper.writeValueAsString(evolucion);

			parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
			parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
			parametros.add(new Parametro("sistema", Propiedades.sistema));
			parametros.add(new Parametro("objeto", objetoString));
			System.out.println("-------PARAMETROOSS------------");
			System.out.println("url: " + url);
			// This log prints the full serialized entry but not the credentials.
			System.out.println("objeto: " + objetoString);
			System.out.println("*****PARAMSS**********");

			String json = WebServiceUtils.llamadaHTTP(url, "agregar", parametros);	
			try {
				// Boolean.parseBoolean gives true only for the text true in any letter case, so a
				// null reply, an error message or the string 1 all yield false; it never throws,
				// so the inner catch does not fire on parsing.
				resultado = Boolean.parseBoolean(json);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultado;
	}

	/**
	 * Mirrors agregar against the modificar operation: same parameters and the same false result
	 * on any failure.
	 */
	public static boolean modificar(Persona persona, EvolucionHistoriaClinica evolucion) throws Exception {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		ObjectMapper mapper = new ObjectMapper();

		boolean resultado = false;
		try {
			String objetoString = mapper.writeValueAsString(evolucion);

			parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
			parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
			parametros.add(new Parametro("sistema", Propiedades.sistema));
			parametros.add(new Parametro("objeto", objetoString));
			// Only the serialized entry is printed; the URL and credentials are not logged in this
			// method.
			System.out.println("objetoString: "+objetoString);

			
			String json = WebServiceUtils.llamadaHTTP(url, "modificar", parametros);
			try {
				resultado = Boolean.parseBoolean(json);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultado;	
	}

}
