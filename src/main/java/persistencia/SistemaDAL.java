/*
 * Asks the WSSistema endpoint about the given app version code, sending only the configured system
 * and client ids and the version, with no user credentials.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class SistemaDAL {

    private static final boolean failOnUnknowProperties = false;
    private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSSistema/";

    public static int validarVersionActualSistema(int versionApp) {

        ArrayList<Parametro> parametros = new ArrayList<Parametro>();
        parametros.add(new Parametro("sistema", Propiedades.sistema));
        parametros.add(new Parametro("clienteId", Propiedades.clienteId));
        parametros.add(new Parametro("codigoVersion", versionApp));
        int respuesta = 0;
        try {
            // A null reply makes toString throw and a non-numeric reply makes parseInt throw. Both
            // end in the catch, and the method then returns 0.
            respuesta = Integer.parseInt(WebServiceUtils.llamadaHTTP(url, "validarVersionActualSistema", parametros).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return respuesta;

    }
}
