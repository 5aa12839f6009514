/*
 * Retrieves a patient's notifications from the WSNotificacion endpoint of the turnero web service,
 * either all of them or filtered against notifications the caller already holds. Both reads send
 * credentials, system id and client id. The filtered read also lets WebServiceUtils add parameters
 * taken from the notifications passed in. On a null reply or any exception, both return null.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Notificacion;
import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class NotificacionDAL {
	private static final boolean failOnUnknowProperties = false;
	private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSNotificacion/";
	
	/**
	 * Returns null, not an empty list, when the reply is null or when the call or its parsing
	 * throws, so callers must check for null.
	 */
	public static ArrayList<Notificacion> traerNotificacionesPaciente(Persona persona) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		
		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		
		ArrayList<Notificacion> notificaciones = null;
		try{
			String result = WebServiceUtils.llamadaHTTP(url, "traerNotificaciones", parametros);
			if(result != null){
				notificaciones = (ArrayList<Notificacion>) WebServiceUtils.serializarObjetoLista(result, new TypeReference<ArrayList<Notificacion>>(){}, failOnUnknowProperties);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return notificaciones;
	}
	
	public static ArrayList<Notificacion> traerNotificacionesFiltrado(Persona persona, ArrayList<Notificacion> notificacionesEnviadas) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		
		// Parametros para WebService
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		
		// Agrego parametros internos con los codigos de las notificaciones recibidas
		parametros = WebServiceUtils.agregarParametrosCodigosObjetosInternos(notificacionesEnviadas, parametros, true);
		
		System.out.println("===========TRAER NOTIFICACIONES FILTRADO==============");
		System.out.println("URL: " + url);
		// The log also shows the parameters added by the helper, and only the contraseña value is
		// masked.
		for (int i = 0; i < parametros.size(); i++) {
			System.out.println(parametros.get(i).getNombreParametro() + ": "
					+ ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
		}
		System.out.println("===========*******************==============");
		
		ArrayList<Notificacion> notificaciones = null;
		try{
			String result = WebServiceUtils.llamadaHTTP(url, "traerNotificacionesFiltrado", parametros);
			if(result != null){
				notificaciones = (ArrayList<Notificacion>) WebServiceUtils.serializarObjetoLista(result, new TypeReference<ArrayList<Notificacion>>(){}, failOnUnknowProperties);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return notificaciones;
	}

}
