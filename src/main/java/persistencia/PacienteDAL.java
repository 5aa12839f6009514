/*
 * Reads, registers and checks credit for patients through the WSPaciente endpoint of the turnero
 * web service. Every method builds named parameters that start with the caller's credentials and
 * system id, prints them with the password masked, and posts them. Replies are mapped with Jackson
 * into Paciente objects, parsed as a boolean or parsed as a float. The reads catch exceptions and
 * return null or -1, while registrarPaciente rethrows them and also works without a logged-in
 * user.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.Paciente;
import entidad.Persona;
import entidad.Sucursal;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class PacienteDAL {
	private static final boolean failOnUnknowProperties = false;
	private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSPaciente/";

	/**
	 * Calls the remote method traerPacientesXPrestador, not one named after this method, and sends
	 * filtro as given.
	 */
	public static ArrayList<Paciente> traerPacientesTodos(Persona persona, int sucursalId, String filtro) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();

		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		parametros.add(new Parametro("sucursalId", sucursalId));
		// soloPacientesPropios is always true, so callers cannot change that flag through this
		// method.
		parametros.add(new Parametro("soloPacientesPropios", true));
		parametros.add(new Parametro("filtro", filtro));

		System.out.println("======================traerPacientesTodos=====================");
		System.out.println("URL: " + url);
		for (int i = 0; i < parametros.size(); i++) {
			System.out.println(parametros.get(i).getNombreParametro() + ": "
					+ ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
		}
		System.out.println("======================********************=====================");

		ArrayList<Paciente> entidades = null;
		try {
			String result = WebServiceUtils.llamadaHTTP(url, "traerPacientesXPrestador", parametros);
			if (result != null) {
				entidades = (ArrayList<Paciente>) WebServiceUtils.serializarObjetoLista(result,
						new TypeReference<ArrayList<Paciente>>() {
						}, failOnUnknowProperties);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entidades;
	}
	
	public static Paciente traerPaciente(Persona persona, int pacienteId) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();

		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		parametros.add(new Parametro("pacienteId", pacienteId));

		System.out.println("======================traerPaciente=====================");
		System.out.println("URL: " + url);
		for (int i = 0; i < parametros.size(); i++) {
			System.out.println(parametros.get(i).getNombreParametro() + ": "
					+ ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
		}
		System.out.println("======================********************=====================");

		Paciente paciente = null;
		try {
			String result = WebServiceUtils.llamadaHTTP(url, "traerPaciente", parametros);
			System.out.println("RESULTADOOOO traerPaciente: \n" + result);
			if (result != null) {
				// The reply is a single JSON object, so serializarObjeto is used with a plain
				// Paciente type reference; null comes back on a null reply or any failure.
				paciente = (Paciente) WebServiceUtils.serializarObjeto(result, new TypeReference<Paciente>() {}, failOnUnknowProperties);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paciente;
	}
	
	/**
	 * Returns true only when the service replies with the text true, in any case; a null reply or
	 * any other text gives false. Exceptions from serialization or from the call reach the caller.
	 */
	public static boolean registrarPaciente(Persona persona, Paciente paciente) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		String objetoJson = mapper.writeValueAsString(paciente);
		
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		// Parametros para WebService
		if(persona != null && persona.getUsr() != null){
			parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
			parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		}
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("paciente", objetoJson));
		
		System.out.println("======================registrarPaciente=====================");
		System.out.println("URL: " + url);
		boolean resultado = false;
		for (int i = 0; i < parametros.size(); i++) {
			System.out.println(parametros.get(i).getNombreParametro() + ": "
					+ ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
		}
		System.out.println("======================********************=====================");
		
		try {
			String result = WebServiceUtils.llamadaHTTP(url, "registrarPaciente", parametros);
			if (result != null) {
				resultado = Boolean.parseBoolean(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return resultado;
	}
	
	/**
	 * Returns -1 when there is no value: a null or empty reply, a failed call or text that is not
	 * a number all give -1f, while a reply such as 125.5 gives 125.5f.
	 */
	public static float obtenerCreditoDisponible(Persona persona, Sucursal sucursal) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();

		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		if (persona != null) {
			parametros.add(new Parametro("personaId", persona.getCodigo()));
		}
		// Without a branch, no sucursalId is sent at all.
		if(sucursal != null){
			parametros.add(new Parametro("sucursalId", sucursal.getCodigo()));
		}

		System.out.println("======================obtenerCreditoDisponible=====================");
		System.out.println("URL: " + url);
		for (int i = 0; i < parametros.size(); i++) {
			System.out.println(parametros.get(i).getNombreParametro() + ": "
					+ ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
		}
		System.out.println("======================********************=====================");

		float creditoDisponible = -1f;
		try {
			String result = WebServiceUtils.llamadaHTTP(url, "obtenerCreditoDisponible", parametros);
			System.out.println("RESULTADOOOO obtenerCreditoDisponible: \n" + result);
			// The empty check stops Float.parseFloat from throwing on an empty reply; leading and
			// trailing whitespace is still accepted because parseFloat trims it.
			if (result != null && !result.isEmpty()) {
				creditoDisponible = Float.parseFloat(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return creditoDisponible;
	}

}
