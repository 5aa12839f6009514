/*
 * A serializable report state holding an integer code and a name, filled by setters after
 * construction; it has no methods beyond the accessors.
 */
package entidad;

import java.io.Serializable;

/**
 * State of an informe.
 */
public class EstadoInforme implements Serializable {

    private int codigo;
    private String nombre;

    public EstadoInforme() {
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
