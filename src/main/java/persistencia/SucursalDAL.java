/*
 * Fetches branch (Sucursal) data from the WSSucursal endpoint. Each method builds credential and
 * filter parameters and logs them with the password masked. It then posts them through
 * WebServiceUtils.llamadaHTTP and converts the JSON reply into a Sucursal or a list of them. Three
 * list methods differ only in which filters they send and share the same location rule. Any
 * exception is printed and swallowed, so a null return means either a null reply or a failure.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Persona;
import entidad.Sucursal;
import entidad.Usuario;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class SucursalDAL {

    private static final boolean failOnUnknowProperties = false;
    /**
     * Evaluated once at class initialisation, so the base URL read here stays fixed for the life
     * of the class.
     */
    private static String url = Propiedades.getUrlConexionWSTurnero() + "WSSucursal/";

    /**
     * Lists the branches available to this patient. The filtrarPorEstudio value and the video-call
     * flag are passed through as given, and the remote operation is traerSucursalesPacientes.
     */
    public static ArrayList<Sucursal> traerSucursalesPaciente(Persona persona, int filtrarPorEstudio, boolean turnoVideoLlamada, double lat, double lon) {
        ArrayList<Parametro> parametros = new ArrayList<Parametro>();
        parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
        parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
        parametros.add(new Parametro("sistema", Propiedades.sistema));
        parametros.add(new Parametro("clienteId", Propiedades.clienteId));
        parametros.add(new Parametro("intPersona", persona.getCodigo()));
        parametros.add(new Parametro("filtrarPorEstudio", filtrarPorEstudio));
        parametros.add(new Parametro("turnoVideoLlamada", turnoVideoLlamada));
        // Coordinates are sent only when both are non-zero. For example, lat -34.6 with lon 0
        // sends neither, so a point on the equator or the prime meridian is treated as no
        // location.
        if (lat != 0 && lon != 0) {
            // String concatenation sends the double's default text form, so -34.6 goes out as
            // "-34.6".
            parametros.add(new Parametro("latitud", lat + ""));
            parametros.add(new Parametro("longitud", lon + ""));
        }
        System.out.println("==============SucursalDAL traerSucursalesPaciente==============");
        System.out.println("URL: " + url);
        for (int i = 0; i < parametros.size(); i++) {
            // la contraseña no se muestra en el log
            System.out.println(parametros.get(i).getNombreParametro() + ": "
                    + ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
        }
        System.out.println("==============***********************==============");

        // Stays null if the reply is null or anything below throws, so callers must check for null
        // as well as for an empty result.
        ArrayList<Sucursal> sucursales = null;
        try {
            String respuesta = WebServiceUtils.llamadaHTTP(url, "traerSucursalesPacientes", parametros);
            if (respuesta != null) {
                sucursales = (ArrayList<Sucursal>) WebServiceUtils.serializarObjetoLista(respuesta, new TypeReference<ArrayList<Sucursal>>() {

                }, failOnUnknowProperties);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return sucursales;
    }

    /**
     * Same location rule as traerSucursalesPaciente.
     */
    public static ArrayList<Sucursal> traerSucursalesPacienteTodas(Persona persona, boolean agendaMovilDaTurno, boolean soloRegistranPacientes, double lat, double lon) {
        ArrayList<Parametro> parametros = new ArrayList<Parametro>();
        parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
        parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
        parametros.add(new Parametro("sistema", Propiedades.sistema));
        parametros.add(new Parametro("clienteId", Propiedades.clienteId));
        parametros.add(new Parametro("intPersona", persona.getCodigo()));
        // Filters on whether the mobile agenda gives appointments and whether only branches that
        // register patients are wanted.
        parametros.add(new Parametro("agendaMovilDaTurno", agendaMovilDaTurno));
        parametros.add(new Parametro("soloRegistranPacientes", soloRegistranPacientes));
        if (lat != 0 && lon != 0) {
            parametros.add(new Parametro("latitud", lat + ""));
            parametros.add(new Parametro("longitud", lon + ""));
        }
        System.out.println("==============SucursalDAL traerSucursalesPacienteTodas==============");
        System.out.println("URL: " + url);
        for (int i = 0; i < parametros.size(); i++) {
            // la contraseña no se muestra en el log
            System.out.println(parametros.get(i).getNombreParametro() + ": "
                    + ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
        }
        System.out.println("==============***********************==============");

        ArrayList<Sucursal> sucursales = null;
        try {
            // Uses the same remote operation as traerSucursalesTodas, which instead sends
            // intPersona -1 and no agendaMovilDaTurno.
            String respuesta = WebServiceUtils.llamadaHTTP(url, "traerSucursalesTodasPacientes", parametros);
            if (respuesta != null) {
                sucursales = (ArrayList<Sucursal>) WebServiceUtils.serializarObjetoLista(respuesta, new TypeReference<ArrayList<Sucursal>>() {

                }, failOnUnknowProperties);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return sucursales;
    }

    /**
     * Lists all branches without tying the query to a person, although the caller's credentials
     * are still required.
     */
    public static ArrayList<Sucursal> traerSucursalesTodas(Persona persona, boolean soloRegistranPacientes, double lat, double lon) {
        ArrayList<Parametro> parametros = new ArrayList<Parametro>();
        parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
        parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
        parametros.add(new Parametro("sistema", Propiedades.sistema));
        parametros.add(new Parametro("clienteId", Propiedades.clienteId));
        // The fixed -1 is sent in place of a person code.
        parametros.add(new Parametro("intPersona", -1));
        parametros.add(new Parametro("soloRegistranPacientes", soloRegistranPacientes));
        if (lat != 0 && lon != 0) {
            parametros.add(new Parametro("latitud", lat + ""));
            parametros.add(new Parametro("longitud", lon + ""));
        }
        System.out.println("======================traerSucursalesTodasPacientes=====================");
        System.out.println("URL: " + url);
        for (int i = 0; i < parametros.size(); i++) {
            // la contraseña no se muestra en el log
            System.out.println(parametros.get(i).getNombreParametro() + ": "
                    + ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
        }
        System.out.println("======================********************=====================");

        ArrayList<Sucursal> sucursales = null;
        try {
            String respuesta = WebServiceUtils.llamadaHTTP(url, "traerSucursalesTodasPacientes", parametros);
            if (respuesta != null) {
                sucursales = (ArrayList<Sucursal>) WebServiceUtils.serializarObjetoLista(respuesta, new TypeReference<ArrayList<Sucursal>>() {

                }, failOnUnknowProperties);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return sucursales;
    }

    /**
     * Fetches one branch by id for a bare Usuario rather than a Persona.
     */
    public static Sucursal traerSucursal(Usuario unUsuario, int sucursal, int clienteId) {
        // The URL is rebuilt on every call from the current configuration, unlike the shared url
        // field used by the other methods.
        String urlConexion = Propiedades.getUrlConexionWSTurnero() + "WSSucursal/";
        ArrayList<Parametro> parametros = new ArrayList<Parametro>();
        parametros.add(new Parametro("usuario", unUsuario.getNombreUsuario()));
        parametros.add(new Parametro("contraseña", unUsuario.getContraseña()));
        // The sistema slot carries the clienteId argument, while clienteId is taken from the
        // user's own client. Callers must supply both values accordingly.
        parametros.add(new Parametro("sistema", clienteId));
        parametros.add(new Parametro("sucursalId", sucursal));
        parametros.add(new Parametro("clienteId", unUsuario.getCliente()));

        System.out.println("==============SucursalDAL traerSucursal==============");
        System.out.println("URL: " + urlConexion);
        for (int i = 0; i < parametros.size(); i++) {
            // la contraseña no se muestra en el log
            System.out.println(parametros.get(i).getNombreParametro() + ": "
                    + ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
        }
        System.out.println("==============***********************==============");

        Sucursal unaSucursal = null;
        try {
            String respuesta = WebServiceUtils.llamadaHTTP(urlConexion, "traerSucursal", parametros);
            if (respuesta != null) {
                // Converts the reply into a single Sucursal. A null reply or a conversion failure
                // leaves unaSucursal null.
                unaSucursal = (Sucursal) WebServiceUtils.serializarObjeto(respuesta, new TypeReference<Sucursal>() {
                }, failOnUnknowProperties);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return unaSucursal;

    }
}
