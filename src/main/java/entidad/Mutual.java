/*
 * A serializable insurer record with an integer code and a name, plain getters and setters only,
 * built through the no-argument constructor.
 */
package entidad;

import java.io.Serializable;

/**
 * Health insurer (obra social) of a paciente.
 */
public class Mutual implements Serializable {

    private int codigo;
    private String nombre;

    public Mutual() {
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
