/*
 * Sends a Turno to the WSTurnoLlamador endpoint's agregar operation as JSON, along with the
 * caller's credentials and system id. It reports the service's boolean answer and rethrows any
 * failure.
 */
package persistencia;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.Persona;
import entidad.Turno;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class TurnoLlamadorDAL {
    private static String url = Propiedades.getUrlConexionWSTurnero() + "WSTurnoLlamador/";
    public static boolean agregar(Persona persona, Turno turno) throws Exception {
        //convierte objeto turno a JSON
        ObjectMapper mapper = new ObjectMapper();
        // Serialisation runs before the try, so a Jackson error propagates directly without being
        // printed.
        String objetoString = mapper.writeValueAsString(turno);
        try {
            ArrayList<Parametro> parametros = new ArrayList<Parametro>();
            parametros.add(new Parametro("usuario", persona.getUsr().getNombreUsuario()));
            parametros.add(new Parametro("contraseña", persona.getUsr().getContraseña()));
            parametros.add(new Parametro("sistema", Propiedades.sistema));
            parametros.add(new Parametro("objTurno", objetoString));
            System.out.println("objetoString: " + objetoString);
            String respuesta = WebServiceUtils.llamadaHTTP(url, "agregar", parametros);
            if (respuesta != null) {
                // parseBoolean yields true only for "true" in any letter case, so any other reply
                // text counts as false.
                return Boolean.parseBoolean(respuesta);
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

    }
}
