/*
 * Reads and writes provider schedules through the WSHorarioPrestador endpoint of the turnero web
 * service. Every call sends the user name, password and system id. Reads add the provider id,
 * writes add the entity serialized to JSON by Jackson, and removal adds only its id. traerTodos,
 * agregar and modificar let exceptions reach the caller, while quitar catches them and reports
 * false.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.HorarioPrestador;
import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class HorarioPrestadorDAL {

	/**
	 * Built once at class load from the configured base address; all four operations post to this
	 * one endpoint and differ only in the method name they pass.
	 */
	private static final String url = Propiedades.getUrlConexionWSTurnero() + "/WSHorarioPrestador/";
	
	public static ArrayList<HorarioPrestador> traerTodos(Persona persona, int prestadorId) throws Exception {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();

		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("prestadorId", prestadorId));
		
		System.out.println("-----------WSHorarioPrestador traerTodos------------");
		System.out.println("url: " + url);
		System.out.println("-----------------------------------------------------");

		ArrayList<HorarioPrestador> entidades = null;
		// Any exception from the call or from parsing propagates; a null reply yields null, not an
		// empty list.
		String result = WebServiceUtils.llamadaHTTP(url, "traer", parametros);
		if (result != null) {
			entidades = (ArrayList<HorarioPrestador>) WebServiceUtils.serializarObjetoLista(result,
					new TypeReference<ArrayList<HorarioPrestador>>() {
					}, false);
		}
		return entidades;
	}
	
	public static boolean agregar(Persona persona, HorarioPrestador entidad) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		String objetoJson;
		// Serialization runs before any parameter is built, so an entity Jackson cannot write
		// fails here without contacting the service.
		objetoJson = mapper.writeValueAsString(entidad);
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("objeto", objetoJson));
		
		String result = WebServiceUtils.llamadaHTTP(url, "agregar", parametros);
		// Success means only that some reply came back; its content is not inspected.
		return (result != null);
	}

	public static boolean modificar(Persona persona, HorarioPrestador entidad) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		String objetoJson = mapper.writeValueAsString(entidad);
		
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("objeto", objetoJson));

		String result = WebServiceUtils.llamadaHTTP(url, "modificar", parametros);
		return (result != null);
	}

	/**
	 * Unlike the other operations here, quitar catches every exception, prints its trace and
	 * returns false, so callers cannot tell a failed call from a null reply.
	 */
	public static boolean quitar(Persona persona, int objetoId) {
		boolean resultado = false;
		try {
			ArrayList<Parametro> parametros = new ArrayList<Parametro>();
			// Parametros para WebService
			parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
			parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
			parametros.add(new Parametro("sistema", Propiedades.sistema));
			parametros.add(new Parametro("objetoId", objetoId));
			String result = WebServiceUtils.llamadaHTTP(url, "quitar", parametros);
			if (result != null) {
				resultado = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultado;
	}

}
