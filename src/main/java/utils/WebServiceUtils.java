/*
 * Provides static helpers for calling remote services and for keeping local lists in step with
 * what those services return. llamarWS sends a SOAP 1.1 request that carries an AuthHeader element
 * built by buildAuthHeader. llamadaHTTP posts a JSON body, built from the same kind of Parametro
 * list through parametrosToHashMap and convertObjectToJson, with headers from
 * obtenerHTTPTokenHeader. The serializarObjeto methods turn returned JSON back into objects with
 * Jackson and return null on failure. agregarParametrosCodigosObjetosInternos adds the codes and
 * latest log date of a cached list as request parameters, and agregarEditarEliminarObjetos merges
 * returned objects into that list by code.
 */
package utils;

import auxiliares.Parametro;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class WebServiceUtils {
	
	/**
	 * Calls a SOAP 1.1 operation in the tempuri.org namespace at the endpoint url. Null entries in
	 * parametros are skipped. Returns the response text, or null when the response is null.
	 */
	public static String llamarWS(String url, String METHOD_NAME, ArrayList<Parametro> parametros) throws Exception{
		String SOAP_ACTION = "http://tempuri.org/"  + METHOD_NAME;
		String respuesta = null;
		SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
		if (parametros != null){
			for (int i = 0; i < parametros.size(); i++) {
				if (parametros.get(i) != null){
					// Each parameter becomes a child of the request named by getNombreParametro; a
					// null list sends the operation with no parameters.
					request.addProperty(parametros.get(i).getNombreParametro(), parametros.get(i).getValor());
				}
			}
		}

		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// ksoap2 uses this flag to adjust its encoding for .NET style services.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);


			// The single header element carries the token, in the same namespace as the request.
			envelope.headerOut = new Element[1];
			envelope.headerOut[0] = buildAuthHeader("http://tempuri.org/");

			// The second argument is the timeout in milliseconds, 45 seconds here.
			HttpTransportSE transporte = new HttpTransportSE(url,45000);

			transporte.call(SOAP_ACTION, envelope);

			// call has already parsed the reply into envelope, so the connection can be closed
			// before the response is read.
			transporte.getServiceConnection().disconnect();

			SoapPrimitive resultado_xml = null;
			SoapObject resultadoObj = null;
			try {
				// A simple result comes back as a SoapPrimitive; a structured one makes this cast
				// throw ClassCastException, and the catch below reads it as a SoapObject instead.
				resultado_xml =(SoapPrimitive)envelope.getResponse();
				if (resultado_xml != null && resultado_xml.toString()!= null){
					// A reply containing the marker "**Error**" becomes an exception whose message
					// is the whole reply text.
					if(resultado_xml.toString().contains("**Error**")){
						throw new Exception(resultado_xml.toString());
					}else{
						respuesta = resultado_xml.toString();
					}

				}
			} catch (ClassCastException castExc) {
				resultadoObj =(SoapObject)envelope.getResponse();//La respuesta no es un valor primitivo.
				if (resultadoObj != null && resultadoObj.toString() != null) {
					if (resultadoObj.toString().contains("**Error**")) {
						throw new Exception(resultadoObj.toString() );
					}else{
						// For a structured reply the returned text is the SoapObject's toString
						// rendering.
						respuesta = resultadoObj.toString() ;
					}
				}
			}
		} catch (Exception e) {
			// Every exception from the block above passes through here, including the ones raised
			// for "**Error**" replies.
			String mensajeError = e.getMessage();
			if(mensajeError != null){
				String mensajeSplit = "Server was unable to process request. --->";
				String mensajeSplit2 = "El servidor no puede procesar la solicitud. --->";
				// A server fault prefix, in English or Spanish, is stripped so that only the inner
				// message remains; e.g. "Server was unable to process request. ---> Code not
				// found" is rethrown as " Code not found". Any other message, or a null one,
				// rethrows the original exception unchanged.
				if(mensajeError.contains(mensajeSplit)){
					mensajeError = mensajeError.replace(mensajeSplit, "");
					throw new Exception(mensajeError);
				}else  if(mensajeError.contains(mensajeSplit2)){
					mensajeError = mensajeError.replace(mensajeSplit2, "");
					throw new Exception(mensajeError);
				}
			}
			throw e;
		}		
		// Null when the service returned a null response.
		return respuesta;
	}
	/**
	 * Builds an AuthHeader element in namespace PEER with one child token element whose text is
	 * the configured token string.
	 */
	private static Element buildAuthHeader(String PEER) {
		Element ah = new Element().createElement(PEER, "AuthHeader");
		Element token = new Element().createElement(PEER, "token");
		token.addChild(Element.TEXT, "YOUR_WS_TOKEN");
		ah.addChild(Element.ELEMENT, token);

		return ah;
	}


	//Auxiliares
	public static String obtenerListaCodigosInternos(ArrayList<?> listaObjetos) {
		// Joins the getCodigo value of each object, each followed by a comma: codes 3 and 7 give
		// "3,7,", and a null or empty list gives "". Each object must return a non-null Integer.
		StringBuilder codigosObjetos = new StringBuilder("");

		if (listaObjetos != null && listaObjetos.size() > 0){
			for (int i = 0; i < listaObjetos.size(); i++) {
				Object objeto = listaObjetos.get(i);
				codigosObjetos.append(((Integer)GenericUtils.invocarMetodo(objeto, "getCodigo")).intValue()+",");
			}
		}
		return codigosObjetos.toString();
	}
	
	//*******LLAMADA HTPP******************//
	/*Aqui se llaman a los metodos HTTP.*/
	public static String llamadaHTTP(String localServer, String metodo, ArrayList<Parametro> parametros) throws Exception {
		StringBuilder respuesta = new StringBuilder(); 
		try {

			String url = localServer + "/" + metodo;
			URL obj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
			// Output must be enabled before getOutputStream can send the body.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			
			//Headers.
			ArrayList<String[]> headersToken = obtenerHTTPTokenHeader();
			if (headersToken != null && headersToken.size() > 0) {
				for (int i = 0; i < headersToken.size(); i++) {
					String[] tokenHeaderAux = headersToken.get(i);
					if (tokenHeaderAux != null && tokenHeaderAux.length == 2){
						conn.setRequestProperty(tokenHeaderAux[0], tokenHeaderAux[1]);
					}
				}
			}
			

			// A null or empty parameter list sends an empty body.
			String bodyToPost = obtenerBodyFromParametros(parametros);
			OutputStream os = conn.getOutputStream();
			os.write(bodyToPost.getBytes());
			os.flush();
			
			// Any status other than 200 is read from the error stream, and that text becomes the
			// exception message below.
			int responseCode = conn.getResponseCode();
			InputStream inputStreamSelected;
			if (responseCode == HttpURLConnection.HTTP_OK) { //success
				inputStreamSelected = conn.getInputStream();
			} else {//Error/
				inputStreamSelected = conn.getErrorStream();
			}
			// The reader uses the platform default charset, and readLine drops line breaks, so the
			// lines of a multi-line reply are joined without separators.
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStreamSelected));
			String output;
			
			System.out.println("Output from Server .... \n");
			while ((output = br.readLine()) != null) {
				respuesta.append(output);
			}
			conn.disconnect();

			// Thrown only after disconnect, so the connection is closed on both outcomes.
			if(responseCode != HttpURLConnection.HTTP_OK){
				throw new Exception(respuesta.toString() );
			}


		} catch (MalformedURLException e) {
			// Both handlers print the trace and rethrow, so callers still see the failure.
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		String output = respuesta.toString();
		// A blank reply, including one of only spaces, is returned as null.
		if(output != null && (output.trim()).equalsIgnoreCase("")){
			output = null;
		}
		
		if(output != null && output.length() > 0){
			// One double quote is removed at each end, so a JSON string reply of ok in quotes
			// becomes ok; quotes inside the text are left alone.
			if(output.startsWith("\"")== true){
				output = output.substring(1);
			}
		
			if(output.endsWith("\"")== true){
				int tamCadena = output.length();
				int inicio = tamCadena - 1;
				inicio = inicio >= 0? inicio: tamCadena;
				output = output.substring(0,inicio);
			}
		}
		return output;
	}

	/**
	 * Sends two headers: the JSON content type and a Token header holding the configured token.
	 */
	private static ArrayList<String[]> obtenerHTTPTokenHeader(){
		ArrayList<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[]{"Content-Type","application/json"});
		headers.add(new String[]{"Token","YOUR_HTTP_TOKEN"});
		return headers;
	}

	private static String obtenerBodyFromParametros(ArrayList<Parametro> parametros) {
		String body = "";

		if(parametros != null && parametros.size() > 0) {
			// Duplicate parameter names keep the last value, and HashMap order is not fixed, so
			// keys in the JSON may appear in a different order from the list.
			HashMap<String, Object> parametrosMapper = parametrosToHashMap(parametros);
			body = convertObjectToJson(parametrosMapper);
		}
		return body;
	}

	private static HashMap<String, Object> parametrosToHashMap(ArrayList<Parametro> parametros) {
		HashMap<String, Object> parametrosMapper = new HashMap<>();
		if(parametros != null && parametros.size() > 0) {
			for (int i = 0; i < parametros.size(); i++) {
				// Every entry must be non-null here, unlike llamarWS, which skips null entries.
				Parametro parametro = parametros.get(i);
				parametrosMapper.put(parametro.getNombreParametro(), parametro.getValor());
			}
		}
		return parametrosMapper;
	}
	
	//Deserializar JSON, USANDO LIB JACKSON. Devuelve null si falla.
	public static ArrayList<?> serializarObjetoLista(String jsonListaBeans,TypeReference typeReference) throws Exception{
		return serializarObjetoLista(jsonListaBeans, typeReference, false);
	}
	/**
	 * Unknown JSON properties are ignored unless the flag is true. A parse error, or a result that
	 * is not an ArrayList, prints the trace and returns null.
	 */
	public static ArrayList<?> serializarObjetoLista(String jsonListaBeans,TypeReference typeReference, boolean isFailUnknowPropierties) throws Exception{
		ArrayList<?> listaBeans = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, isFailUnknowPropierties);
			listaBeans = (ArrayList<?>)mapper.readValue(jsonListaBeans, typeReference);

		} catch (Exception e) {
			e.printStackTrace();
			listaBeans = null;
		}
		return listaBeans;
	}

	/**
	 * Metodo: serializarObjeto(String jsonBeans,TypeReference typeReference).
	 * Funcion: deserializa un json con Jackson; devuelve null si falla.
	 * */
	public static Object serializarObjeto(String jsonBeans,TypeReference typeReference) throws Exception{
		return serializarObjeto(jsonBeans, typeReference, false);
	}

	/**
	 * Same handling as the list version, but returns whatever type the TypeReference describes.
	 */
	public static Object serializarObjeto(String jsonBeans,TypeReference typeReference, boolean isFailUnknowPropierties) throws Exception{
		Object objeto = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, isFailUnknowPropierties);
			objeto = mapper.readValue(jsonBeans, typeReference);

		} catch (Exception e) {
			e.printStackTrace();
			objeto = null;
		}
		return objeto;
	}
	
	//Serializar Objeto:
	public static String convertObjectToJson(Object objeto){
		String json = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			json = mapper.writeValueAsString(objeto);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	public static ArrayList<Parametro> agregarParametrosCodigosObjetosInternos(ArrayList<?> listaObjetos, ArrayList<Parametro> parametros) {
		return agregarParametrosCodigosObjetosInternos(listaObjetos, parametros, true);
	}

	/**
	 * Always adds two parameters: "codigosObjetos", the comma-terminated codes (empty when
	 * enviarParametroCodigos is false or the list is empty), and "ultimoLogFecha", the newest
	 * getDateLogFecha formatted as yyyy-MM-dd HH:mm:ss.SSS, or null. parametros must be non-null,
	 * and listaObjetos is reordered in place.
	 */
	public static ArrayList<Parametro> agregarParametrosCodigosObjetosInternos(ArrayList<?> listaObjetos, ArrayList<Parametro> parametros, boolean enviarParametroCodigos){
		StringBuilder codigosObjetos = new StringBuilder("");
		String s_dateLogFechaLast = null;
			
		if (listaObjetos != null && listaObjetos.size() > 0) {
			if(enviarParametroCodigos == true){
				for (int i = 0; i < listaObjetos.size(); i++) {
					Object objeto = listaObjetos.get(i);
					codigosObjetos.append(((Integer)GenericUtils.invocarMetodo(objeto, "getCodigo")).intValue()+",");
				}
			}
			
			try {

				//Ordenar por fecha de log, de la más reciente a la más antigua (nulos al final).
				Collections.sort(listaObjetos, new Comparator<Object>() { 
					@Override
					public int compare(Object o1, Object o2) {

						Date fechaObj1 = (Date)GenericUtils.invocarMetodo(o1, "getDateLogFecha");
						Date fechaObj2 = (Date)GenericUtils.invocarMetodo(o2, "getDateLogFecha");

						if(fechaObj2== null && fechaObj1 != null){
							return -1;
						}
						if(fechaObj2 != null && fechaObj1 == null){
							return 1;
						}
						if(fechaObj2== null && fechaObj1 == null){
							return 0;
						}

						// The arguments are compared in reverse so that later dates come first.
						return fechaObj2.compareTo(fechaObj1);
					}
				});

				//Agregar parametro FechaDeLog del último objeto.
				Date d_dateLogFechaLast = (Date) GenericUtils.invocarMetodo(listaObjetos.get(0), "getDateLogFecha");

				if (d_dateLogFechaLast != null) {
					//ultimoLogFecha
					s_dateLogFechaLast = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d_dateLogFechaLast);
				}

			} catch (Exception e) {
				// A failure while sorting or reading dates leaves ultimoLogFecha null, but both
				// parameters are still added.
				e.printStackTrace();
			}
		}

		parametros.add(new Parametro("codigosObjetos", codigosObjetos.toString()));
		parametros.add(new Parametro("ultimoLogFecha", s_dateLogFechaLast));
		return parametros;
	}

	//Actualizar datos facil/y eficiente.
	//Realiza Grandes cantidades de agregar+eliminar.+actualizar
	public static ArrayList<?> agregarEditarEliminarObjetos(ArrayList<?> listaNuevosDatos, ArrayList<?> listaActualesDatos) {
		// Merges by code: the current list is sorted ascending by getCodigo in place, then each
		// new object replaces, removes or inserts its match. The returned list may be a new one
		// when the current list is null.
		int lengNuevosDatos = 0;
		long currentTime = System.currentTimeMillis();
		
		//Ordenar todo.
		Comparator<Object> myComparator = new Comparator<Object>() {					
		    @Override
		    public int compare(Object o1, Object o2) {
		        // Every object in both lists must return a non-null Integer from getCodigo; the
		        // same order keeps binarySearch valid.
		        return (Integer.compare((Integer) GenericUtils.invocarMetodo(o1, "getCodigo"), (Integer) GenericUtils.invocarMetodo(o2, "getCodigo")));
		    } 
		};
		
		if (listaActualesDatos != null) {
			// Sorted once here; the insertions below keep this order, so each later binarySearch
			// stays valid.
			Collections.sort(listaActualesDatos, myComparator);
		}
		
		if (listaNuevosDatos != null && listaNuevosDatos.size() > 0) {
			lengNuevosDatos = listaNuevosDatos.size();
			//*** Actualizar.
			for (int i = 0; i < listaNuevosDatos.size(); i++) {
				Object objetoAux = listaNuevosDatos.get(i);
				// Reassigned because a null current list is replaced by a new one for the first
				// object. A repeated code acts on whatever entry the earlier one left.
				listaActualesDatos = actualizarObjetoOptimizado(objetoAux, listaActualesDatos,myComparator);
			}//END for.
		}//END IF.
		
		currentTime = System.currentTimeMillis() - currentTime;
		System.out.println("Fin agregarEditarEliminarObjetos(): " + currentTime + "  . Leng: "+lengNuevosDatos);

		return listaActualesDatos;
	}
	//Actualizar para acceso+rapido: (Menos iteraciones elementos.)
	private static ArrayList<?> actualizarObjetoOptimizado(Object objetoAux, ArrayList<?> listaObjetos,Comparator<Object> myComparator) {
		//Crear array si no existe para agregar objeto.
		ArrayList<Object> listaAux = new ArrayList<Object>();
		// A null list is replaced by a new list holding only objetoAux, unless it is marked for deletion.
		if (listaObjetos == null) {
			// An object marked for deletion leaves the new list empty.
			if (!(Boolean)GenericUtils.invocarMetodo(objetoAux, "isDebeEliminarse")) {
				listaAux.add(objetoAux);
			}
			listaObjetos = listaAux;//Return array.
		} else {
			//***Buscar objeto por id ordenado: O(Log n) vs (del 0 al ultimo)O(n)
			int position = Collections.binarySearch(listaObjetos, objetoAux, myComparator);
			//Igual objeto.
			if (position >= 0) {
				// A non-negative position is a match. Otherwise position is minus the insertion
				// point minus one: codes 2,5 and new code 3 give -2, so the object goes in at
				// index 1, giving 2,3,5, unless it is marked for deletion.
				boolean debeEliminarse = (Boolean)GenericUtils.invocarMetodo(objetoAux, "isDebeEliminarse");
				if (!debeEliminarse) {
					((ArrayList<Object>) listaObjetos).set(position, objetoAux);//actualizar objeto si no está marcado para eliminar.
				}else{
					listaObjetos.remove(position);//eliminar objeto.
				}				
			}else if (!(Boolean)GenericUtils.invocarMetodo(objetoAux, "isDebeEliminarse")) {
				((ArrayList<Object>) listaObjetos).add(-(position + 1), objetoAux);//No existe objeto actual, por tanto es nuevo: va en su lugar del orden.
			}			
		}
		return listaObjetos;
	}
	
}
