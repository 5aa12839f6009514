/*
 * Queues a password-recovery text message through the SMS service's WSMensajeBuzonDeSalida.asmx
 * endpoint. It sends the user's code, the configured system id and the phone number through
 * WebServiceUtils.llamarWS, and nothing is returned.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import entidad.Persona;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class SmsDAL {

    private static final boolean failOnUnknowProperties = false;
    /**
     * Appended to the SMS base URL with no separator, so the configured base must already end
     * where the file name can follow.
     */
    private static String url = Propiedades.getUrlConexionWSSms() + "WSMensajeBuzonDeSalida.asmx";

    public static void insertarSmsRecuperacionContraseña(Persona persona, String telefono) throws Exception {

        ArrayList<Parametro> parametros = new ArrayList<Parametro>();
        parametros.add(new Parametro("usuarioId", persona.getUsr().getCodigo()));
        parametros.add(new Parametro("sistema", Propiedades.sistema));
        parametros.add(new Parametro("celular", telefono));

        System.out.println("============insertarSmsRecuperacionContraseña==========");
        for (int i = 0; i < parametros.size(); i++) {
            System.out.println(parametros.get(i).getNombreParametro() + ": " + parametros.get(i).getValor());
        }
        System.out.println("********************************************************");

        try {
            WebServiceUtils.llamarWS(url, "insertarSmsRecuperacionContraseña", parametros);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Unlike the other data classes, a failure here is printed and then rethrown, so the
            // caller sees it.
            throw ex;

        }
    }
}
