/*
 * Reads provider data from the appointment service's WSPrestador endpoint. Each static method
 * builds an ordered list of Parametro pairs, starting with the user's login name and password and
 * the configured system and client ids. It prints that list to standard output and posts it
 * through WebServiceUtils.llamadaHTTP. JSON replies become Prestador objects or lists, while the
 * calendar message is returned as the raw reply. Failures are printed and swallowed, so callers
 * receive null instead of an exception.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Persona;
import entidad.Prestador;
import entidad.TipoPrestador;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class PrestadorDAL {

    /**
     * Handed as false to each deserialization call below, as the helper's flag for unknown JSON
     * properties.
     */
    private static final boolean failOnUnknowProperties = false;
    /**
     * Built once when the class is initialised, so a later change to the configured base URL does
     * not reach this class.
     */
    private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSPrestador/";

    /**
     * Fetches the single provider linked to the person at the given branch. Returns null when the
     * service answers null, or when the call or the JSON conversion throws.
     */
    public static Prestador traerPrestador(Persona unaPersona, int sucursal) {

        ArrayList<Parametro> parametros = new ArrayList<Parametro>();
        parametros.add(new Parametro("usuario", unaPersona.getUsr().getNombreUsuario()));
        parametros.add(new Parametro("contraseña", unaPersona.getUsr().getContraseña()));
        parametros.add(new Parametro("sistema", Propiedades.sistema));
        parametros.add(new Parametro("clienteId", Propiedades.clienteId));

        // Branch and person go out as sucursalId and personaId, while the filtered list call below
        // names them sucursal and persona.
        parametros.add(new Parametro("sucursalId", sucursal));
        parametros.add(new Parametro("personaId", unaPersona.getCodigo()));

        System.out.println("------traerPrestador-------");
        for (int i = 0; i < parametros.size(); i++) {
            // la contraseña no se muestra en el log
            System.out.println(parametros.get(i).getNombreParametro() + ": "
                    + ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
        }
        System.out.println("------FIN-------");

        Prestador unPrestador = null;
        try {
            String respuesta = WebServiceUtils.llamadaHTTP(url, "traerPrestador", parametros);
            if (respuesta != null) {
                // The anonymous TypeReference subclass keeps the full target type available at run
                // time for the JSON conversion. The cast only narrows the helper's return type.
                unPrestador = (Prestador) WebServiceUtils.serializarObjeto(respuesta, new TypeReference<Prestador>() {

                }, failOnUnknowProperties);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return unPrestador;
    }

    /**
     * Lists providers for this person filtered by branch, specialty, the daTurno value and
     * video-call mode. Returns null on a null reply or any exception, so callers must check for
     * null.
     */
    public static ArrayList<Prestador> traerPrestadoresTodosFiltrado(Persona persona, int sucursal, int especialidadId, int daTurno, boolean turnoVideoLlamada, TipoPrestador tipoPrestador) {

        ArrayList<Parametro> parametros = new ArrayList<Parametro>();
        parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
        parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
        parametros.add(new Parametro("sistema", Propiedades.sistema));
        parametros.add(new Parametro("clienteId", Propiedades.clienteId));
        parametros.add(new Parametro("sucursal", sucursal));
        parametros.add(new Parametro("especialidad", especialidadId));
        parametros.add(new Parametro("daTurno", daTurno));
        parametros.add(new Parametro("persona", persona.getCodigo()));
        parametros.add(new Parametro("turnoVideoLlamada", turnoVideoLlamada));

        // The provider-type filter is optional: with a null tipoPrestador, no tipoPrestadorId
        // parameter is sent at all.
        if (tipoPrestador != null) {
            parametros.add(new Parametro("tipoPrestadorId", tipoPrestador.getCodigo()));
        }

        System.out.println("------traerPrestadoresSucursalesTodosFiltrado-------");
        System.out.println("Url: " + url);
        for (int i = 0; i < parametros.size(); i++) {
            // la contraseña no se muestra en el log
            System.out.println(parametros.get(i).getNombreParametro() + ": "
                    + ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
        }
        System.out.println("------FIN-------");

        ArrayList<Prestador> prestadores = null;
        try {
            // The remote operation name differs from this method's name, and the service is
            // addressed by this string.
            String respuesta = WebServiceUtils.llamadaHTTP(url, "traerPrestadoresSucursalesTodosFiltrado", parametros);
            System.out.println("RESULTADOOOO::: " + respuesta);
            if (respuesta != null) {
                prestadores = (ArrayList<Prestador>) WebServiceUtils.serializarObjetoLista(respuesta, new TypeReference<ArrayList<Prestador>>() {
                }, failOnUnknowProperties);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return prestadores;
    }

    /**
     * Returns the service reply unparsed, as the calendar message for one provider at one branch,
     * or null if the call throws.
     */
    public static String traerMensajeCalendario(Persona persona, int sucursal, int codigoPrestador, boolean turnoVideoLlamada) {
        ArrayList<Parametro> parametros = new ArrayList<Parametro>();
        parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
        parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
        parametros.add(new Parametro("sistema", Propiedades.sistema));
        parametros.add(new Parametro("clienteId", Propiedades.clienteId));
        // Sends the user record's code, whereas the other calls in this class send the person's
        // code.
        parametros.add(new Parametro("usuarioId", persona.getUsr().getCodigo()));
        parametros.add(new Parametro("sucursal", sucursal));
        parametros.add(new Parametro("codigoPrestador", codigoPrestador));
        parametros.add(new Parametro("turnoVideoLlamada", turnoVideoLlamada));

        System.out.println("------traerMensajeCalendario-------");
        System.out.println("Url: " + url);
        for (int i = 0; i < parametros.size(); i++) {
            // la contraseña no se muestra en el log
            System.out.println(parametros.get(i).getNombreParametro() + ": "
                    + ("contraseña".equals(parametros.get(i).getNombreParametro()) ? "****" : parametros.get(i).getValor()));
        }
        System.out.println("------FIN-------");
        String mensaje = null;

        try {
            mensaje = WebServiceUtils.llamadaHTTP(url, "traerMensajeCalendario", parametros);
            System.out.println("RESULTADO MSG CALENDARIO: " + mensaje);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mensaje;
    }
}
