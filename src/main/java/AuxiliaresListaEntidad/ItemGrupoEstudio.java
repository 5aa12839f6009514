/*
 * Holds one study group as a list row: an id, the name shown and the GrupoEstudio it stands for;
 * with no factory here, callers fill all three through the constructor.
 */
package AuxiliaresListaEntidad;

import entidad.GrupoEstudio;

/**
 * One row of a study-group list.
 */
public class ItemGrupoEstudio {

    private int id;
    private String nombre;
    private GrupoEstudio grpEst;

    public ItemGrupoEstudio(int id, String nombre, GrupoEstudio grpEst) {
        this.id = id;
        this.nombre = nombre;
        this.grpEst = grpEst;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public GrupoEstudio getGrpEst() {
        return grpEst;
    }

}
