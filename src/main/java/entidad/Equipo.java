package entidad;

import java.io.Serializable;

/**
 * Equipment a turno is given on; its preparation text replaces the prestador's.
 */
public class Equipo implements Serializable {

    private int codigo;
    private String nombre;
    /**
     * Instructions the patient must follow before the turno.
     */
    private String preparacion;

    public Equipo() {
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

    public String getPreparacion() {
        return preparacion;
    }

    public void setPreparacion(String preparacion) {
        this.preparacion = preparacion;
    }
}
