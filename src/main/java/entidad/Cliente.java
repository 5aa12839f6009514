/*
 * A serializable holder of a client's integer code and name, filled through the no-argument
 * constructor and the setters; it has no logic of its own.
 */
package entidad;

import java.io.Serializable;

/**
 * Client whose system holds the records.
 */
public class Cliente implements Serializable {

    private int codigo;
    private String nombre;

    public Cliente() {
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
