/*
 * Holds one specialty as a list row: its code as id, its name, and the Especialidad itself, so a
 * chosen row leads back to the entity.
 */
package AuxiliaresListaEntidad;

import entidad.Especialidad;

/**
 * One row of a specialty list.
 */
public class ItemEspecialidad {

    private int id;
    private String nombre;
    private Especialidad esp;

    public ItemEspecialidad(int id, String nombre, Especialidad esp) {
        this.id = id;
        this.nombre = nombre;
        this.esp = esp;
    }

    /**
     * Copies the code and name out of the entity; a null especialidad throws NullPointerException.
     */
    public static ItemEspecialidad createItemEspecialidad(Especialidad especialidad) {
        return new ItemEspecialidad(especialidad.getCodigo(), especialidad.getNombre(), especialidad);
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public Especialidad getEsp() {
        return esp;
    }

}
