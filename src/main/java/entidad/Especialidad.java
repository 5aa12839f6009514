/*
 * A serializable specialty with an integer code and a name, reached only through getters and
 * setters, and created through the empty constructor.
 */
package entidad;

import java.io.Serializable;

/**
 * Specialty offered at a sucursal.
 */
public class Especialidad implements Serializable {

    private int codigo;
    private String nombre;

    public Especialidad() {
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
