/*
 * Loads the HorarioPrestador rows of one prestador by delegating to HorarioPrestadorDAL, whose
 * exceptions propagate to the caller.
 */
package negocio;

import entidad.HorarioPrestador;
import entidad.Persona;

import java.util.ArrayList;

import persistencia.HorarioPrestadorDAL;

public class HorarioPrestadorBLL {

    public static ArrayList<HorarioPrestador> traerTodos(Persona persona, int prestadorId) throws Exception {
        return HorarioPrestadorDAL.traerTodos(persona, prestadorId);
    }

}
