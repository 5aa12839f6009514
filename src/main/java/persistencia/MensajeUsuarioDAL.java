/*
 * Lists user messages and posts new ones through the WSMensajeUsuario endpoint of the turnero web
 * service. Both methods send the caller's credentials and system id. Listing also adds the client
 * id and an optional patient id, while posting adds the message as Jackson JSON. Failures of the
 * call or of parsing are caught: listing then returns null and posting returns false.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.MensajeUsuario;
import entidad.Paciente;
import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class MensajeUsuarioDAL {
	private static final boolean failOnUnknowProperties = false;
	private static String url = Propiedades.getUrlConexionWSTurnero() + "WSMensajeUsuario/";

	public static ArrayList<MensajeUsuario> traer(Persona persona, Paciente paciente) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();

		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		// Without a patient, no pacienteId parameter is sent at all, rather than a zero or empty
		// value.
		if (paciente != null) {
			parametros.add(new Parametro("pacienteId", paciente.getCodigo()));
		}

		ArrayList<MensajeUsuario> mensajes = null;
		try {
			String result = WebServiceUtils.llamadaHTTP(url, "traer", parametros);
			if (result != null) {
				mensajes = (ArrayList<MensajeUsuario>) WebServiceUtils.serializarObjetoLista(result,
						new TypeReference<ArrayList<MensajeUsuario>>() {
						}, failOnUnknowProperties);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mensajes;
	}

	public static boolean nuevoMensajeUsuario(Persona persona, MensajeUsuario mensaje) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// Serialization sits outside the try block, so a message Jackson cannot write throws to
		// the caller, while failures of the call below only yield false.
		String objetoJson = mapper.writeValueAsString(mensaje);

		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("objetoString", objetoJson));

		boolean resultado = false;
		try {
			String result = WebServiceUtils.llamadaHTTP(url, "nuevoMensajeUsuario", parametros);
			if (result != null) {
				// parseBoolean ignores case and gives true only for the text true; any other
				// reply, including an empty one, gives false.
				resultado = Boolean.parseBoolean(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultado;
	}

}
