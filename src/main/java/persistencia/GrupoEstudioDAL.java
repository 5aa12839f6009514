/*
 * Fetches the study groups of one branch from the turnero web service, sending the caller's
 * credentials with the system, client and branch ids, and maps the JSON reply into GrupoEstudio
 * objects.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.GrupoEstudio;
import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class GrupoEstudioDAL {
	private static final boolean failOnUnknowProperties = false;
	/**
	 * Computed once when the class loads, so a later change to the configured base address is not
	 * seen here.
	 */
	private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSGrupoEstudio/";

	public static ArrayList<GrupoEstudio> traer(Persona persona, int sucursalId) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();

		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		parametros.add(new Parametro("sucursalId", sucursalId));

		// Stays null when the reply is null or when the call or parsing throws, so callers get
		// null rather than an empty list on failure.
		ArrayList<GrupoEstudio> grupoEstudios = null;
		try {
			String result = WebServiceUtils.llamadaHTTP(url, "traerGrupoEstudios", parametros);
			if (result != null) {
				grupoEstudios = (ArrayList<GrupoEstudio>) WebServiceUtils.serializarObjetoLista(result,
						new TypeReference<ArrayList<GrupoEstudio>>() {
						}, failOnUnknowProperties);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return grupoEstudios;
	}
}
