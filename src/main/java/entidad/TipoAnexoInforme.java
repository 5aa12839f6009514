/*
 * Plain serializable value object pairing an integer codigo with a nombre, built empty and filled
 * field by field through its setters.
 */
package entidad;

import java.io.Serializable;

/**
 * Kind of attachment of an informe.
 */
public class TipoAnexoInforme implements Serializable {

    private int codigo;
    private String nombre;

    public TipoAnexoInforme() {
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
