/*
 * Lists the GrupoEstudio rows of a sucursal by passing persona and sucursalId straight to
 * GrupoEstudioDAL.
 */
package negocio;

import entidad.GrupoEstudio;
import entidad.Persona;

import java.util.ArrayList;

import persistencia.GrupoEstudioDAL;

public class GrupoEstudioBLL {

    public static ArrayList<GrupoEstudio> traer(Persona persona, int sucursalId) {
        return GrupoEstudioDAL.traer(persona, sucursalId);
    }

}
