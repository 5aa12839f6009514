/*
 * Wraps the remote appointment web service. Each public method builds an ordered list of Parametro
 * name/value pairs, sends it through WebServiceUtils.llamadaHTTP to the shared url under an
 * operation name, and converts the reply. The list starts with the caller's username and password
 * and the configured sistema and clienteId, followed by method-specific fields. Replies are mapped
 * into a Turno list or a single Turno, or parsed as a boolean, raw string or float. Most methods
 * print their parameters first, masking password values through valorParaLog. Lookups swallow
 * failures and return null or -1, while modificarEstadoTurno and traerInformacionTurno rethrow.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Estudio;
import entidad.Paciente;
import entidad.Persona;
import entidad.Prestador;
import entidad.Turno;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import utils.WebServiceUtils;

public class TurnosDAL {
	/**
	 * Handed to every serializarObjeto and serializarObjetoLista call in this class, so all
	 * responses are deserialized with the same unknown-property setting.
	 */
	private static final boolean failOnUnknowProperties = false;
	/**
	 * A static initializer, evaluated once when the class loads. A later change to the configured
	 * base URL is not seen by this class. The "WSTurno/" suffix selects the appointment service,
	 * and each method adds its own operation name when calling.
	 */
	private static String url = Propiedades.getUrlConexionWSTurnero() + "WSTurno/";
	
	/**
	 * Oculta el valor de los parámetros de contraseña en la salida de consola.
	 */
	private static Object valorParaLog(Parametro parametro)
	{
		String nombre = parametro.getNombreParametro();
		// The check lowercases the name and looks for a substring. For example, "contraseña"
		// becomes "contraseña", which contains "contrase", so its value prints as ****. A null
		// name skips the check and prints the raw value.
		if (nombre != null && nombre.toLowerCase().contains("contrase"))
			return "****";
		return parametro.getValor();
	}
	
	/**
	 * Calls operation "traerTurnosPaciente" without console logging. pacienteId is sent only when
	 * paciente is non-null. A null reply or any exception yields null rather than an empty list,
	 * so callers must check for null.
	 */
	public static ArrayList<Turno> traerTurnosPaciente(Persona persona, Paciente paciente)
	{
		String nombreMetodo = "traerTurnosPaciente";
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
		datos.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		datos.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		datos.add(new Parametro("sistema", Propiedades.sistema));
		datos.add(new Parametro("clienteId", Propiedades.clienteId));
		if (paciente!=null)
			datos.add(new Parametro("pacienteId", paciente.getCodigo()));
		ArrayList<Turno> turnos = null;
		try {
			String respuesta = WebServiceUtils.llamadaHTTP(url, nombreMetodo, datos);
			if (respuesta != null)
				turnos = (ArrayList<Turno>) WebServiceUtils.serializarObjetoLista(respuesta, new TypeReference<ArrayList<Turno>>() {}, TurnosDAL.failOnUnknowProperties);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return turnos;
	}
	
	/**
	 * Same operation as traerTurnosPrestador, but clienteId is the given one rather than the
	 * configured client. Returns null on no reply or any failure.
	 */
	public static ArrayList<Turno> traerTurnos(Persona persona, Paciente paciente, int clienteId)
	{
		String nombreMetodo = "traerTurnosFiltrado";
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
		datos.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		datos.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		datos.add(new Parametro("sistema", Propiedades.sistema));
		// This method sends the caller-supplied client id plus the filtrarPorPrestador flag. It
		// adds pacienteId only for a non-null patient and sends no fechaTurno field.
		datos.add(new Parametro("clienteId", clienteId));
		datos.add(new Parametro("filtrarPorPrestador", Propiedades.filtrarPorPrestador));
		if (paciente!=null)
		{
			datos.add(new Parametro("pacienteId", paciente.getCodigo()));
		}
		
		
		System.out.println("--------------traerTurnosFiltrado-------------------");
		System.out.println("URL: "+url);
		for(int i = 0 ; i<datos.size() ; i++)
		{
			System.out.println(datos.get(i).getNombreParametro()+ ": "+valorParaLog(datos.get(i)));
		}
		
		System.out.println("##########traerTurnosFiltrado##########");
		ArrayList<Turno> turnos = null;
		try {
			String respuesta = WebServiceUtils.llamadaHTTP(url, nombreMetodo, datos);
			// Reached only for a non-null reply. A deserialization failure falls into the catch
			// below and leaves turnos null.
			if (respuesta != null)
				turnos = (ArrayList<Turno>) WebServiceUtils.serializarObjetoLista(respuesta, new TypeReference<ArrayList<Turno>>() {}, TurnosDAL.failOnUnknowProperties);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return turnos;
	}
	
	/**
	 * Uses the same "traerTurnosFiltrado" operation as traerTurnos. The filter here is a date
	 * instead of a patient, and the client id comes from Propiedades.
	 */
	public static ArrayList<Turno> traerTurnosPrestador(Persona persona, Date fecha)
	{
		String nombreMetodo="traerTurnosFiltrado";
		String sFecha="";
		try
		{
			// Produces eight digits, year then month then day, with no separators. If formatting
			// throws, for example on a null fecha, the error is only printed and sFecha keeps its
			// initial value, which is still sent as fechaTurno.
			sFecha = new SimpleDateFormat("yyyyMMdd").format(fecha);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
		datos.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		datos.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		datos.add(new Parametro("sistema", Propiedades.sistema));
		datos.add(new Parametro("clienteId", Propiedades.clienteId));
		datos.add(new Parametro("filtrarPorPrestador", Propiedades.filtrarPorPrestador));
		datos.add(new Parametro("fechaTurno", sFecha));
			
		System.out.println("--------------traerTurnosFiltrado-------------------");
		System.out.println("URL: "+url);
		for(int i = 0 ; i<datos.size() ; i++)
		{
			System.out.println(datos.get(i).getNombreParametro()+ ": "+valorParaLog(datos.get(i)));
		}
		
		System.out.println("##########traerTurnosFiltrado##########");
		ArrayList<Turno> turnos = null;
		try {
			String respuesta = WebServiceUtils.llamadaHTTP(url, nombreMetodo, datos);
			if (respuesta != null)
				turnos = (ArrayList<Turno>) WebServiceUtils.serializarObjetoLista(respuesta, new TypeReference<ArrayList<Turno>>() {}, TurnosDAL.failOnUnknowProperties);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return turnos;
	}
	
	/**
	 * Asks operation "traerTurnosVacios" for appointments matching the given criteria. It also
	 * sends the videoLlamada flag as turnoVideoLlamada.
	 */
	public static ArrayList<Turno> traerTurnosVacios(Persona persona, Prestador prestador, Date fecha, Estudio estudio, Paciente paciente, boolean videoLlamada)
	{
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
		datos.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		datos.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		datos.add(new Parametro("sistema", Propiedades.sistema));		
		datos.add(new Parametro("clienteId", Propiedades.clienteId));
		// Sentinel sent in place of prestadorId, estudioId or pacienteId when that argument is
		// null. Here every key is always present, whereas other methods omit absent ids.
		Integer idVacio = -1;
		if(prestador!=null)
		{
			datos.add(new Parametro("prestadorId", prestador.getCodigo()));
		}else
		{
			datos.add(new Parametro("prestadorId", idVacio));
		}		
		// Sent as epoch milliseconds, not as the yyyyMMdd text used by traerTurnosPrestador. A
		// null fecha throws NullPointerException here, outside any try, so it reaches the caller.
		datos.add(new Parametro("fechaEnMs", fecha.getTime()));
		if(estudio!=null)
		{
			datos.add(new Parametro("estudioId", estudio.getCodigo()));
		}else
		{
			datos.add(new Parametro("estudioId", idVacio));
		}
		if(paciente!=null)
		{
			datos.add(new Parametro("pacienteId", paciente.getCodigo()));
		}else
		{
			datos.add(new Parametro("pacienteId", idVacio));
		}
		datos.add(new Parametro("turnoVideoLlamada", videoLlamada));

		System.out.println("--------------traerTurnosVacios-------------------");
		System.out.println("URL: "+url);
		for(int i = 0 ; i<datos.size() ; i++)
		{
			System.out.println(datos.get(i).getNombreParametro()+ ": "+valorParaLog(datos.get(i)));
		}
		
		System.out.println("##########traerTurnosVacios##########");
		ArrayList<Turno> turnos = null;
		try {
			String respuesta = WebServiceUtils.llamadaHTTP(url, "traerTurnosVacios", datos);
			if (respuesta != null)
				turnos = (ArrayList<Turno>) WebServiceUtils.serializarObjetoLista(respuesta,new TypeReference<ArrayList<Turno>>() {},TurnosDAL.failOnUnknowProperties);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return turnos;
	}
	
	public static Turno nuevoTurno(Persona persona, Turno turno, boolean returnable, int sucursalId, Estudio estudio, int estudioIdExterno, boolean videoLlamada, String mail, String celular)
	{
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
		datos.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		datos.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		datos.add(new Parametro("sistema", Propiedades.sistema));
		datos.add(new Parametro("clienteId", Propiedades.clienteId));
		datos.add(new Parametro("codigoTurno", turno.getCodigo()));
		// A fixed state code sent on every creation request; callers cannot choose it.
		datos.add(new Parametro("codigoEstado", 7));
		datos.add(new Parametro("codigoPersona", persona.getCodigo()));
		// The patient is taken from the Turno itself. The key is omitted when the turno has no
		// patient.
		if (turno.getPaciente()!=null)
			datos.add(new Parametro("pacienteId", turno.getPaciente().getCodigo()));
		datos.add(new Parametro("returnable", returnable));
		datos.add(new Parametro("sucursalId", sucursalId));
	
		// estudioId is conditional, but estudioIdExterno, mail and celular are always sent, even
		// when null.
		if (estudio != null)
			datos.add(new Parametro("estudioId", estudio.getCodigo()));
		
		datos.add(new Parametro("estudioIdExterno", estudioIdExterno));
		datos.add(new Parametro("turnoVideoLlamada", videoLlamada));
		datos.add(new Parametro("mail", mail));
		datos.add(new Parametro("celular", celular));
		
		System.out.println("------nuevoTurno-------");
		System.out.println("Url: "+url);
		for(int i = 0 ; i<datos.size() ; i++)
		{
			System.out.println(datos.get(i).getNombreParametro()+ ": "+valorParaLog(datos.get(i)));
		}
		System.out.println("------FIN-------");
		Turno turnoCreado = null;
		try {
			String respuesta = WebServiceUtils.llamadaHTTP(url, "nuevoTurno", datos);
			if (respuesta != null)
				turnoCreado = (Turno) WebServiceUtils.serializarObjeto(respuesta, new TypeReference<Turno>() {}, TurnosDAL.failOnUnknowProperties);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return turnoCreado;
	}
	
	/**
	 * Sends to operation "actualizarEstadoTurno". Unlike the lookups, it rethrows after printing,
	 * so network and service errors reach the caller.
	 */
	public static boolean modificarEstadoTurno(Persona persona, Turno turno, int codigoEstadoTurno, String motivoCancelacion) throws Exception
	{
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
		datos.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		datos.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		datos.add(new Parametro("sistema", Propiedades.sistema));
		datos.add(new Parametro("clienteId", Propiedades.clienteId));
		datos.add(new Parametro("codigoTurno", turno.getCodigo()));
		datos.add(new Parametro("codigoEstadoTurno", codigoEstadoTurno));
		datos.add(new Parametro("motivoCancelacion", motivoCancelacion));
		
		System.out.println("--------------actualizarEstadoTurno-------------------");
		System.out.println("URL: "+url);
		boolean turnoModificado = false;
		for(int i = 0 ; i<datos.size() ; i++)
		{
			System.out.println(datos.get(i).getNombreParametro()+ ": "+valorParaLog(datos.get(i)));
		}
		
		System.out.println("##########actualizarEstadoTurno##########");
		
		try {
			String respuesta = WebServiceUtils.llamadaHTTP(url, "actualizarEstadoTurno", datos);
			if (respuesta != null)
				turnoModificado = Boolean.parseBoolean(respuesta);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return turnoModificado;
	}
	
	/**
	 * Returns the service reply exactly as received, which may be null. No parsing is done, and
	 * exceptions are printed and rethrown.
	 */
	public static String traerInformacionTurno (Persona persona, Turno turno) throws Exception
	{
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
		datos.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		datos.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		datos.add(new Parametro("sistema", Propiedades.sistema));
		datos.add(new Parametro("clienteId", Propiedades.clienteId));
		datos.add(new Parametro("turnoId", turno.getCodigo()));
		
		System.out.println("--------------traerInformacionTurno-------------------");
		System.out.println("URL: "+url);
		for(int i = 0 ; i<datos.size() ; i++)
		{
			System.out.println(datos.get(i).getNombreParametro()+ ": "+valorParaLog(datos.get(i)));
		}
		
		System.out.println("##########traerInformacionTurno##########");
		
		try {
			String respuesta = WebServiceUtils.llamadaHTTP(url, "traerInformacionTurno", datos);
			System.out.println("RESULTADO: \n"+respuesta);
			
			return respuesta;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Retorna el monto a abonar de un turno
	 * @param persona Persona para realizar la validación
	 * @param turno Turno del cual se debe retornar el monto
	 * @return Retorna el monto si existe y sino un -1
	 */
	public static float obtenerMontoAbonarTurno(Persona persona , Turno turno)
	{
		float monto = -1;
		ArrayList<Parametro> datos = new ArrayList<Parametro>();
		datos.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
		datos.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
		datos.add(new Parametro("sistema", Propiedades.sistema));
		datos.add(new Parametro("clienteId", Propiedades.clienteId));
		// A null turno does not throw here: the request is simply sent without turnoId.
		if (turno != null)
			datos.add(new Parametro("turnoId", turno.getCodigo()));
		System.out.println("======================obtenerMontoAbonarTurno=====================");
		System.out.println("URL: " + url);
		for(int i = 0 ; i<datos.size() ; i++)
		{
			System.out.println(datos.get(i).getNombreParametro()+ ": "+valorParaLog(datos.get(i)));
		}
		System.out.println("======================********************=====================");
		try {
			String resp = WebServiceUtils.llamadaHTTP(url, "obtenerMontoAbonarTurno", datos);
			System.out.println("RESULTADOOOO obtenerCreditoDisponible: \n" + resp);
			// The emptiness check avoids parsing "". A non-numeric reply, for example "abc",
			// throws NumberFormatException, which the catch swallows, so monto stays -1. A reply
			// of "150.5" gives 150.5f.
			if (resp != null && ! resp.isEmpty()) 
				monto = Float.parseFloat(resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return monto;
	}	
}
