package entidad;

import java.io.Serializable;

/**
 * Group of estudios; the estudios wizard filters by its codigo.
 */
public class GrupoEstudio implements Serializable {

    private int codigo;
    private String nombre;

    public GrupoEstudio() {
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
