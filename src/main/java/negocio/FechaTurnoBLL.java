package negocio;

import entidad.FechaTurno;
import entidad.Persona;

import java.util.ArrayList;
import java.util.Date;

import persistencia.FechaTurnoDAL;

public class FechaTurnoBLL {

    /**
     * The DAL names the two ids sucursalId and especialidadId but sends them as "prestador" and
     * "estudio", so they are passed on in the same order.
     */
    public static ArrayList<FechaTurno> traer(Persona persona, int prestadorId, int estudioId, Date mes, boolean esVideoConsulta) throws Exception {
        return FechaTurnoDAL.traer(persona, prestadorId, estudioId, mes, esVideoConsulta);
    }

}
