/*
 * A serializable office record holding only an integer code and a name, set through setters after
 * the empty constructor; it has no behaviour.
 */
package entidad;

import java.io.Serializable;

/**
 * Office where a HorarioPrestador attends.
 */
public class Consultorio implements Serializable {

    private int codigo;
    private String nombre;

    public Consultorio() {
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
