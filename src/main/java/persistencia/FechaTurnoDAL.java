/*
 * Fetches appointment-date lists for a given month from a remote web service, either for a given
 * provider and study or through the traerFechasTurnosPrestador operation. Both methods reduce the
 * Date to a two-digit month and four-digit year, send them with the user's credentials and log the
 * parameters with the password masked. traer rethrows call and parsing failures after printing
 * them, while traerFechasTurnosPrestador absorbs them and returns null.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.FechaTurno;
import entidad.Persona;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import utils.WebServiceUtils;

public class FechaTurnoDAL {

	private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSFechaTurno/";

	private static final boolean failOnUnknowProperties = false;

	/**
	 * Sends the month and year of mes as text. A date in March gives mes "03", with año as the
	 * four-digit year.
	 */
	public static ArrayList<FechaTurno> traer(Persona persona, int prestadorId, int estudioId, Date mes, boolean esVideoConsulta) throws Exception {
		ArrayList<FechaTurno> lista = null;

		String stringMes = null;
		String stringAño = null;
		// If mes is null, formatting throws, and the catch leaves both strings null, which are
		// then sent as the mes and año values.
		try {
			// Formatting uses the JVM default time zone, so the month and year sent are those of
			// mes in local time.
			SimpleDateFormat sdfMes = new SimpleDateFormat("MM");
			stringMes = sdfMes.format(mes);
			SimpleDateFormat sdfAño = new SimpleDateFormat("yyyy");
			stringAño = sdfAño.format(mes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		parametros.add(new Parametro("mes", stringMes));
		parametros.add(new Parametro("año", stringAño));
		parametros.add(new Parametro("prestador", prestadorId));
		parametros.add(new Parametro("estudio", estudioId));
		parametros.add(new Parametro("turnoVideoLlamada", esVideoConsulta));
		
		System.out.println("--------------FechaTurnoDAL traer-------------------");
		System.out.println("URL: " + url);
		for (int i = 0; i < parametros.size(); i++) {
			// la contraseña no se muestra en el log
			Object valor = "contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor();
			System.out.println(parametros.get(i).getNombreParametro() + ": " + valor);
		}
		System.out.println("##########FechaTurnoDAL traer##########");
		String json = null;
		try {
			json = WebServiceUtils.llamadaHTTP(url, "traer", parametros);
			// The raw reply is printed even when it is null, before the null check.
			System.out.println("RESULTADOOOO FTS::: " + json);
			if (json != null) {
				lista = (ArrayList<FechaTurno>) WebServiceUtils.serializarObjetoLista(json, new TypeReference<ArrayList<FechaTurno>>() {

				}, failOnUnknowProperties);
			}
		} catch (Exception e) {
			// The error is printed and then rethrown, so traer propagates call and parsing
			// failures, unlike the other method.
			e.printStackTrace();
			throw e;
		}

		// A null reply body leaves lista null rather than empty.
		return lista;
	}

	/**
	 * Takes only the month; no provider id from the caller is passed, so which dates come back is
	 * decided by the service.
	 */
	public static ArrayList<FechaTurno> traerFechasTurnosPrestador(Persona persona, Date mes) throws Exception {
		ArrayList<FechaTurno> lista = null;

		String stringMes = null;
		String stringAño = null;
		try {
			SimpleDateFormat sdfMes = new SimpleDateFormat("MM");
			stringMes = sdfMes.format(mes);
			SimpleDateFormat sdfAño = new SimpleDateFormat("yyyy");
			stringAño = sdfAño.format(mes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("mes", stringMes));
		parametros.add(new Parametro("año", stringAño));
		// The provider is fixed at -1; this method also omits clienteId, estudio and
		// turnoVideoLlamada, which traer sends.
		parametros.add(new Parametro("prestador", -1));
		System.out.println("--------------FechaTurnoDAL traerFechasTurnosPrestador-------------------");
		System.out.println("URL: " + url);
		for (int i = 0; i < parametros.size(); i++) {
			// la contraseña no se muestra en el log
			Object valor = "contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor();
			System.out.println(parametros.get(i).getNombreParametro() + ": " + valor);
		}
		System.out.println("##########FechaTurnoDAL traerFechasTurnosPrestador##########");
		String json = null;
		try {
			json = WebServiceUtils.llamadaHTTP(url, "traerFechasTurnosPrestador", parametros);
			if (json != null) {
				lista = (ArrayList<FechaTurno>) WebServiceUtils.serializarObjetoLista(json, new TypeReference<ArrayList<FechaTurno>>() {

				}, failOnUnknowProperties);
			}
		} catch (Exception e) {
			// Failures here are printed and absorbed, returning null.
			e.printStackTrace();
		}
		return lista;
	}
}
