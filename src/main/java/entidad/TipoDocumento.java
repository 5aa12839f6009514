/*
 * Serializable pair of codigo and nombre with no behaviour: a new instance has codigo 0 and nombre
 * null until the setters fill them.
 */
package entidad;

import java.io.Serializable;

/**
 * Identity document type of a persona or paciente.
 */
public class TipoDocumento implements Serializable {

    private int codigo;
    private String nombre;

    public TipoDocumento() {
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
