/*
 * Reads and updates reports (Informe) through the WSInforme endpoint of the turnero web service.
 * Each method builds a parameter list that starts with the user's credentials and system id,
 * prints it to standard output with the password value masked as ****, then posts it and maps the
 * JSON reply with Jackson. The two reads return null on a null reply or on any exception, whereas
 * modificar rethrows failures to its caller.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.Informe;
import entidad.Paciente;
import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class InformeDAL {
	private static final boolean failOnUnknowProperties = false;
	private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSInforme/";
	
	/**
	 * The optional hijo narrows what is sent: when it is null, only credentials, system and client
	 * id go out; otherwise its code is added as pacienteId.
	 */
	public static ArrayList<Informe> traer(Persona paciente, Paciente hijo) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		
		// Parametros para WebService
		parametros.add(new Parametro("usuario", paciente.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", paciente.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("clienteId", Propiedades.clienteId));
		if(hijo != null){
			parametros.add(new Parametro("pacienteId", hijo.getCodigo()));
		}
		
		System.out.println("------InformeDAL traer-------"); 
		// Logs each parameter as name: value and replaces only the value of the one named
		// contraseña with ****, so usuario, sistema and clienteId print in clear.
		for (int i = 0; i < parametros.size(); i++) {
			System.out.println(parametros.get(i).getNombreParametro() + ": "
					+ ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
		}
		System.out.println("------FIN-------");
		
		ArrayList<Informe> informes = null;
		try{
			String result = WebServiceUtils.llamadaHTTP(url, "traer", parametros);
			if(result != null){
				informes = (ArrayList<Informe>) WebServiceUtils.serializarObjetoLista(result, new TypeReference<ArrayList<Informe>>(){}, failOnUnknowProperties);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return informes;
	}
	
	public static Informe traerInforme(Persona paciente, int informeId) {
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		// Parametros para WebService
		parametros.add(new Parametro("usuario", paciente.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", paciente.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("informeId", informeId));
		
		System.out.println("------InformeDAL traer-------"); 
		for (int i = 0; i < parametros.size(); i++) {
			System.out.println(parametros.get(i).getNombreParametro() + ": "
					+ ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
		}
		System.out.println("------FIN-------");
		
		Informe informe = null;
		try{
			String result = WebServiceUtils.llamadaHTTP(url, "traerInforme", parametros);
			if(result != null){
				// The reply is expected to be a single JSON object rather than a list, which is
				// why serializarObjeto is used instead of the list variant.
				informe = (Informe) WebServiceUtils.serializarObjeto(result, new TypeReference<Informe>(){}, failOnUnknowProperties);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return informe;
	}
	
	/**
	 * Sends the whole report as JSON under the name informe and returns the report rebuilt from
	 * the reply, or null when the reply is null.
	 */
	public static Informe modificar(Persona paciente, Informe informe) throws Exception {
		ObjectMapper mapper = new ObjectMapper(); 
		String objetoJson = mapper.writeValueAsString(informe);
		
		ArrayList<Parametro> parametros = new ArrayList<Parametro>();
		// Parametros para WebService
		parametros.add(new Parametro("usuario", paciente.getUsr().getNombreUsuario()));
		parametros.add(new Parametro("contraseña", paciente.getUsr().getContraseña()));
		parametros.add(new Parametro("sistema", Propiedades.sistema));
		parametros.add(new Parametro("informe", objetoJson));
		
		System.out.println("-----------InformeDAL modificar------------");
		System.out.println("url: " + url );
		for (int i = 0; i < parametros.size(); i++) {
			System.out.println(parametros.get(i).getNombreParametro() + ": " 
					+ ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
		}
		System.out.println("-----------------------------------------------------");
		// This call sits outside the try block, so a failure of the HTTP call itself goes straight
		// to the caller and no stack trace is printed here.
		String result = WebServiceUtils.llamadaHTTP(url, "modificar", parametros);
		System.out.println("Resultadoo Modificar Informe: " + result);
		
		Informe informeModificado= null;
		try {
			if (result != null) {
				informeModificado = (Informe) WebServiceUtils.serializarObjeto(result,
						new TypeReference<Informe>() {}, failOnUnknowProperties);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing so that a parse failure reaches the caller instead of being
			// hidden as a null result.
			throw e;
		}
		return informeModificado;
	}

}
