/*
 * Retrieves the specialties offered at a branch from the service's traerEspecialidades operation,
 * filtered by the daTurno and video-consultation values and optionally by provider type.
 * Credentials, system and the configured client id go with each request, the parameters are logged
 * with the password masked, and any exception is printed and yields a null list.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Especialidad;
import entidad.Persona;
import entidad.TipoPrestador;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class EspecialidadDAL {

	private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSEspecialidad/";
	private static final boolean failOnUnknowProperties = false;
	
	/**
	 * daTurno is an int sent exactly as given; no range is checked here.
	 */
	public static ArrayList<Especialidad> traer(Persona persona, int sucursalId, int daTurno, boolean esVideoConsulta, TipoPrestador tipoPrestador) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		parametros.add(new Parametro("sucursalId", sucursalId ));
		parametros.add(new Parametro("daTurno", daTurno));
		// The boolean goes out under the name turnoVideoLlamada, not the Java parameter name.
		parametros.add(new Parametro("turnoVideoLlamada", esVideoConsulta));
		// When no tipoPrestador is given, tipoPrestadorId is left out of the request.
		if (tipoPrestador != null) {
			parametros.add(new Parametro("tipoPrestadorId", tipoPrestador.getCodigo()));
		}
		
		System.out.println("==============EspecialidadDAL traer==============");
		System.out.println("URL: " + url);
		for ( int i = 0; i < parametros.size();i++) {
			// la contraseña no se muestra en el log
			Object valor = "contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor();
			System.out.println(parametros.get(i).getNombreParametro() + ": " + valor);
		}
		System.out.println("==============***********************==============");
		
		String json;
		ArrayList<Especialidad> lista = null;
		try {
			json = WebServiceUtils.llamadaHTTP(url, "traerEspecialidades", parametros);
			if (json != null) {
				lista = (ArrayList<Especialidad>) WebServiceUtils.serializarObjetoLista(json, new TypeReference<ArrayList<Especialidad>>() {
					
				}, failOnUnknowProperties);
			}
		} catch (Exception e) {
			// Failures are printed, not thrown, so a null return means either a null reply or an
			// error.
			e.printStackTrace();
		}
		
		return lista;
	}
}
