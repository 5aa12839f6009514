/*
 * Returns turn dates for a prestador and estudio by forwarding the persona, the month date and the
 * video-consultation flag unchanged to FechaTurnoDAL.
 */
package negocio;

import entidad.FechaTurno;
import entidad.Persona;

import java.util.ArrayList;
import java.util.Date;

import persistencia.FechaTurnoDAL;

public class FechaTurnoBLL {

    public static ArrayList<FechaTurno> traer(Persona persona, int prestadorId, int estudioId, Date mes, boolean esVideoConsulta) throws Exception {
        return FechaTurnoDAL.traer(persona, prestadorId, estudioId, mes, esVideoConsulta);
    }

}
