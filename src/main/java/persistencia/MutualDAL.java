/*
 * Fetches all Mutual records for one branch from the WSMutual endpoint of the turnero web service,
 * sending the caller's credentials, system id and branch id. The parameters are logged with the
 * password masked, and the JSON reply is mapped to a list. Null comes back when the reply is null
 * or when the call or parsing throws.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Mutual;
import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class MutualDAL {
	private static final boolean failOnUnknowProperties = false;
	private static String url = Propiedades.getUrlConexionWSTurnero() + "WSMutual/";

	public static ArrayList<Mutual> traerTodas(Persona persona, int sucursalId) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		// Unlike most other reads in this package, no clienteId is sent; only the branch id
		// follows the credentials and system id.
		parametros.add(new Parametro("sucursalId", sucursalId));

		System.out.println("======================WSMutual traerTodas=====================");
		System.out.println("URL: " + url);
		for (int i = 0; i < parametros.size(); i++) {
			System.out.println(parametros.get(i).getNombreParametro() + ": "
					+ ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
		}
		System.out.println("======================********************=====================");

		ArrayList<Mutual> mutuales = null;
		try {
			String result = WebServiceUtils.llamadaHTTP(url, "traerTodas", parametros);
			if (result != null) {
				mutuales = (ArrayList<Mutual>) WebServiceUtils.serializarObjetoLista(result,
						new TypeReference<ArrayList<Mutual>>() {
						}, failOnUnknowProperties);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mutuales;
	}

}
