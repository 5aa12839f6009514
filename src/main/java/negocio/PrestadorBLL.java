/*
 * Wraps two PrestadorDAL queries and adds no logic of its own. One returns prestadores filtered by
 * sucursal, especialidad, daTurno flag, video-call flag and TipoPrestador. The other returns the
 * calendar message text for one prestador at a sucursal.
 */
package negocio;

import entidad.Persona;
import entidad.Prestador;
import entidad.TipoPrestador;

import java.util.ArrayList;

import persistencia.PrestadorDAL;

public class PrestadorBLL {

    public static ArrayList<Prestador> traerPrestadoresTodosFiltrado(Persona persona, int sucursal, int especialidadId, int daTurno, boolean turnoVideoLlamada, TipoPrestador tipoPrestador) {
        return PrestadorDAL.traerPrestadoresTodosFiltrado(persona, sucursal, especialidadId, daTurno, turnoVideoLlamada, tipoPrestador);
    }

    public static String traerMensajeCalendario(Persona persona, int sucursal, int codigoPrestador, boolean turnoVideoLlamada) {
        return PrestadorDAL.traerMensajeCalendario(persona, sucursal, codigoPrestador, turnoVideoLlamada);
    }

}
