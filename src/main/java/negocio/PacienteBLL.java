/*
 * Registers a patient through PacienteDAL and returns its boolean result unchanged.
 */
package negocio;

import entidad.Paciente;
import entidad.Persona;

import persistencia.PacienteDAL;

public class PacienteBLL {

    public static boolean registrarPaciente(Persona persona, Paciente paciente) throws Exception {
        return PacienteDAL.registrarPaciente(persona, paciente);
    }

}
