/*
 * Client for the user web service at the "WSUsuario/" path. Each method assembles Parametro pairs
 * with the configured sistema and clienteId, sends them through WebServiceUtils.llamadaHTTP under
 * an operation name, and maps the reply into a Persona or Usuario, or parses a boolean. The two
 * validation methods first serialize MetaDatos to JSON and send it as the strMetaDatos parameter.
 * Every method prints and rethrows failures, while a null reply yields null or false. Where
 * parameters containing passwords are logged, their values are masked through valorParaLog.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.MetaDatos;
import entidad.Persona;
import entidad.Usuario;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import utils.WebServiceUtils;

public class UsuarioDAL {
	private static final boolean failOnUnknowProperties = false;
	/**
	 * Computed once at class load from Propiedades, so later changes to the configured base URL
	 * are not picked up here.
	 */
	private static String url = Propiedades.getUrlConexionWSTurnero() + "WSUsuario/";
	
	/**
	 * Oculta el valor de los parámetros de contraseña en la salida de consola.
	 */
	private static Object valorParaLog(Parametro parametro)
	{
		String nombre = parametro.getNombreParametro();
		// Matching is case-insensitive on a substring. For example, "strContrasenaNueva"
		// lowercases to "strcontrasenanueva", which contains "contrase", so it prints as ****.
		if (nombre != null && nombre.toLowerCase().contains("contrase"))
			return "****";
		return parametro.getValor();
	}
	
	public static Persona validarUsuario(Persona persona, MetaDatos metaDatos) throws Exception
	{
		// A new mapper is created on each call. A serialization error is printed and rethrown
		// before any request is sent.
		ObjectMapper Obj = new ObjectMapper();
		String json;
		try {
			json = Obj.writeValueAsString(metaDatos);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			throw e;
		}
		
			/* Crea los datos para la llamada al servicio. */
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
			// This service takes credentials as strNombre and strContrasena, unlike the usuario
			// and contraseña keys the other calls use. strContrasena is still masked in the log.
			datos.add(new Parametro("strNombre", persona.getUsr().getNombreUsuario()));
		
			datos.add(new Parametro("strContrasena", persona.getUsr().getContraseña()));
			datos.add(new Parametro("sistema", Propiedades.sistema));		
			datos.add(new Parametro("clienteId", Propiedades.clienteId));
			datos.add(new Parametro("strMetaDatos", json));
		
			System.out.println("========================");
			System.out.println("VALIDAR USUARIOO!! ");
			System.out.println(url);
			for(int i = 0 ; i<datos.size() ; i++)
			{
				System.out.println(datos.get(i).getNombreParametro()+ ": "+valorParaLog(datos.get(i)));
			}
			System.out.println("========================");
			Persona personaValidada = null;
			try {
				String respuesta = WebServiceUtils.llamadaHTTP(url, "validarUsuario", datos);
				if (respuesta != null)
					personaValidada = (Persona) WebServiceUtils.serializarObjeto(respuesta, new TypeReference<Persona>() {}, UsuarioDAL.failOnUnknowProperties);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return personaValidada;
	}
	
	/**
	 * Llama al WebService con el método validarUsuarioPrestador.
	 * @param persona Contiene los datos del usuario con el que se desea logear.
	 * @return el usuario validado, o null si no hubo respuesta.
	 * @throws Exception Excepción generada en caso de error. 
	 */
	private static Usuario validarUsuarioPrestador(Persona persona, int sistemaPrestador, MetaDatos metaDatos) throws Exception
	{
		ObjectMapper Obj = new ObjectMapper();
		String json;
		try {
			json = Obj.writeValueAsString(metaDatos);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			throw e;
		}
		
			/* Crea los datos para la llamada al servicio. */
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
			datos.add(new Parametro("strNombre", persona.getUsr().getNombreUsuario()));		
			datos.add(new Parametro("strContrasena", persona.getUsr().getContraseña()));
			// The system code comes from the argument instead of Propiedades.sistema. Together
			// with the operation name and the Usuario result type, this is what separates this
			// request from validarUsuario.
			datos.add(new Parametro("sistema", sistemaPrestador));		
			datos.add(new Parametro("clienteId", Propiedades.clienteId));		
			datos.add(new Parametro("strMetaDatos", json));
		
			System.out.println("========================");
			System.out.println("VALIDAR USUARIOO!! ");
			System.out.println(url);
			for(int i = 0 ; i<datos.size() ; i++)
			{
				System.out.println(datos.get(i).getNombreParametro()+ ": "+valorParaLog(datos.get(i)));
			}
			System.out.println("========================");
			Usuario usr = null;
			try {
				String respuesta = WebServiceUtils.llamadaHTTP(url, "validarUsuarioPrestador", datos);
				if (respuesta != null)
					usr = (Usuario) WebServiceUtils.serializarObjeto(respuesta, new TypeReference<Usuario>() {}, UsuarioDAL.failOnUnknowProperties);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return usr;
	}
	
	
		/**
		 * Cambia una contraseña de un usuario
		 * @param persona
		 * @param codUsuario
		 * @param contrasenaVieja
		 * @param contrasenaNueva
		 * @throws IOException
		 * @throws XmlPullParserException
		 * @throws Exception 
		 */
	public static boolean cambiarContraseñaUsuario(Persona persona, int codUsuario, String contrasenaVieja, String contrasenaNueva)
		throws IOException, XmlPullParserException, Exception
	{
		/* Crea los datos para la llamada al servicio. */
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
		// The caller authenticates with their own credentials, while codUsuario names the account
		// whose password changes. These need not be the same user.
		datos.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
	
		datos.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		datos.add(new Parametro("sistema", Propiedades.sistema));		
		datos.add(new Parametro("clienteId", Propiedades.clienteId));
		datos.add(new Parametro("codUsuario", codUsuario));
		// Both old and new passwords are masked when logged, because their names contain
		// "Contrasena".
		datos.add(new Parametro("strContrasenaVieja", contrasenaVieja));
		datos.add(new Parametro("strContrasenaNueva", contrasenaNueva));
		
		System.out.println("========================");
		System.out.println("cambiarContraseñaUsuario");
		System.out.println(url);
		boolean resultado = false;
		for(int i = 0 ; i<datos.size() ; i++)
		{
			System.out.println(datos.get(i).getNombreParametro()+ ": "+valorParaLog(datos.get(i)));
		}
		System.out.println("========================");
		
		
		try {
        String respuesta = WebServiceUtils.llamadaHTTP(url, "cambiarContraseñaUsuario", datos);
        if (respuesta != null)
        	resultado = Boolean.parseBoolean(respuesta);
    } catch (Exception e) {
        e.printStackTrace();
        throw e;
    }
        return resultado;
	}
	
	
	/**
	 * Funcion encargada de llamar al ws para verificar la existencia de un usuario.
	 * @param nombre
	 * @return
	 * @throws Exception
	 */
	public static Persona buscarUsuario(String nombre) throws Exception
	{
		String metodo = "buscarUsuario";
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
		// No credentials are sent: the lookup uses only the system, the client and the user name.
		datos.add(new Parametro("sistema", Propiedades.sistema));		
		datos.add(new Parametro("clienteId", Propiedades.clienteId));
		datos.add(new Parametro("strNombre", nombre));
		System.out.println("========================");
		System.out.println("UsuarioBLL buscarUsuario!! ");
		System.out.println(url);
		for(int i = 0 ; i<datos.size() ; i++)
		{
			// Prints values directly without valorParaLog. None of these three parameter names
			// contains a password.
			System.out.println(datos.get(i).getNombreParametro()+ ": "+datos.get(i).getValor());
		}
		System.out.println("========================");
		
		Persona personaUsuario = null;
		
		try 
		{
			String respuesta = WebServiceUtils.llamadaHTTP(url, metodo, datos);
			// The raw reply is printed before it is checked for null. A null reply prints as
			// "null" and then returns null.
			System.out.println("RESULTADOOOO Bu::: "+respuesta);
			if (respuesta != null)
				personaUsuario = (Persona) WebServiceUtils.serializarObjeto(respuesta, new TypeReference<Persona>() {}, UsuarioDAL.failOnUnknowProperties);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
		
		return personaUsuario;
	}
	
	/**
	 * 
	 * @param mensajeQR mensaje obtenido al escanear el código QR
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws Exception
	 */
	public static Usuario recuperarContraseñaEscaneoQR(String mensajeQR) throws IOException, XmlPullParserException, Exception
	{
		/* Crea los datos para la llamada al servicio. */
				ArrayList<Parametro> datos = new ArrayList<Parametro>();
				// Identifies the user only by the scanned QR text plus system and client, with no
				// credentials. Unlike the other calls, it does not log its parameters.
				datos.add(new Parametro("mensajeQR", mensajeQR));
		 		datos.add(new Parametro("sistema", Propiedades.sistema));		
				datos.add(new Parametro("clienteId", Propiedades.clienteId));
				
				Usuario personaUsuario = null;
				try {
		        String respuesta = WebServiceUtils.llamadaHTTP(url, "recuperarContraseñaEscaneoQR", datos);
		        if (respuesta != null)
		        	personaUsuario = (Usuario) WebServiceUtils.serializarObjeto(respuesta, new TypeReference<Usuario>() {}, UsuarioDAL.failOnUnknowProperties);
		    } catch (Exception e) {
		        e.printStackTrace();
		        throw e;
		    }
		
				return personaUsuario;


	}
}
