/*
 * A serializable diagnosis entry of integer code and name, built empty and filled by setters; it
 * keeps no other state and has no logic.
 */
package entidad;

import java.io.Serializable;

/**
 * Diagnosis that an EvolucionHistoriaClinica may be tied to.
 */
public class Diagnostico implements Serializable {

    private int codigo;
    private String nombre;

    public Diagnostico() {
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
