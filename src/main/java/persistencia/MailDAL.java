/*
 * Queues outgoing emails through the WSEmailBuzonDeSalida service, whose base address comes from
 * the SMS connection setting rather than the turnero one. Password recovery sends only the user
 * id, client id and target address. Suggestions also send credentials, subject, body and the
 * current moment split into a date string and a time string.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import entidad.Persona;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import utils.WebServiceUtils;

public class MailDAL {
	private static final boolean failOnUnknowProperties = false;
	private static String url = Propiedades.getUrlConexionWSSms() + "/WSEmailBuzonDeSalida.asmx";

	public static void insertarMailRecuperacionContraseña(Persona persona, String email) throws Exception {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		// Parametros para WebService
		parametros.add(new Parametro("usuarioId", persona.getUsr().getCodigo()));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		parametros.add(new Parametro("email", email));

		System.out.println("============insertarMailRecuperacionContraseña==========");
		for (int i = 0; i < parametros.size(); i++) {
			System.out.println(parametros.get(i).getNombreParametro() + ": " + parametros.get(i).getValor());
		}

		System.out.println("********************************************************");
		try {
			// Failures are printed and rethrown to the caller, whereas insertarMailSugerencia only
			// prints them.
			WebServiceUtils.llamarWS(url, "insertarMailRecuperacionContraseña", parametros);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static void insertarMailSugerencia(Persona persona, String asunto, String mensaje) {
		SimpleDateFormat fechaDia = new SimpleDateFormat("yyyy-MM-dd");
		// Digits and dashes are not pattern letters, so the fixed date prefix in the pattern is
		// copied literally and only the time of day varies; at 14:05:30 the string ends in
		// 14:05:30.
		SimpleDateFormat fechaHora = new SimpleDateFormat("1900-01-01 HH:mm:ss");
		Date now = new Date(System.currentTimeMillis());
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		parametros.add(new Parametro("asunto", asunto));
		parametros.add(new Parametro("mensaje", mensaje));
		// Both strings are formatted from the same captured instant, so the day and the time of
		// day cannot fall on opposite sides of midnight.
		parametros.add(new Parametro("strFecha", fechaDia.format(now)));
		parametros.add(new Parametro("strHora", fechaHora.format(now)));

		try {
			WebServiceUtils.llamarWS(url, "insertarMailSugerencia", parametros);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
