/*
 * Fetches the provider types offered at one branch from the WSTipoPrestador endpoint. It sends the
 * caller's credentials, the configured system and client ids and the branch id, and logs them with
 * the password masked. The JSON reply is converted into a list of TipoPrestador. Any failure is
 * printed and swallowed, and the method returns null.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Persona;
import entidad.TipoPrestador;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class TipoPrestadorDAL {

    private static final boolean failOnUnknowProperties = false;
    /**
     * Built once at class initialisation from the configured base URL.
     */
    private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSTipoPrestador/";

    
    /**
     *  
     * <p>Trae los tipos de prestador de la sucursal pasada por parametro</p>
     */
    public static ArrayList<TipoPrestador> traerTodos(Persona persona, int sucursal) {

        ArrayList<Parametro> parametros = new ArrayList<Parametro>();
        parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
        parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
        parametros.add(new Parametro("sistema", Propiedades.sistema));
        parametros.add(new Parametro("clienteId", Propiedades.clienteId));
        // The branch goes out as sucursalId, matching PrestadorDAL.traerPrestador rather than the
        // sucursal name used in the filtered provider call.
        parametros.add(new Parametro("sucursalId", sucursal));

        System.out.println("==============WSTipoPrestador traerTodos==============");
        System.out.println("URL: " + url);
        for (int i = 0; i < parametros.size(); i++) {
            // la contraseña no se muestra en el log
            System.out.println(parametros.get(i).getNombreParametro() + ": "
                    + ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
        }
        System.out.println("==============***********************==============");

        // Stays null when the reply is null or the call or conversion throws, so callers must
        // check for null.
        ArrayList<TipoPrestador> lista = null;
        try {
            String respuesta = WebServiceUtils.llamadaHTTP(url, "traerTodos", parametros);
            if (respuesta != null) {
                lista = (ArrayList<TipoPrestador>) WebServiceUtils.serializarObjetoLista(respuesta, new TypeReference<ArrayList<TipoPrestador>>() {

                }, failOnUnknowProperties);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return lista;
    }
   
}
