/*
 * Fetches the studies of a study group at a branch from a remote web service, sending credentials,
 * system, the configured client id and the person's own code. Unlike the sibling lookups it logs
 * nothing, and any exception is printed and leaves a null list.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Estudio;
import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class EstudioDAL {

	private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSEstudio/";
	private static final boolean failOnUnknowProperties = false;

	public static ArrayList<Estudio> traer(Persona persona, int sucursalId, int grupoEstudioId) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		parametros.add(new Parametro("sucursalId", sucursalId));
		parametros.add(new Parametro("grupoEstudioId", grupoEstudioId));
		// The person's code is sent as persona, so the same persona supplies both the credentials
		// and the subject of the query.
		parametros.add(new Parametro("persona", persona.getCodigo()));

		String json;
		ArrayList<Estudio> lista = null;
		try {
			json = WebServiceUtils.llamadaHTTP(url, "traerEstudio", parametros);
			if (json != null) {

				lista = (ArrayList<Estudio>) WebServiceUtils.serializarObjetoLista(json, new TypeReference<ArrayList<Estudio>>() {

				}, failOnUnknowProperties);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lista;
	}

}
