/*
 * A serializable material entry of integer code and name, set through plain accessors after the
 * empty constructor; it holds no other data.
 */
package entidad;

import java.io.Serializable;

/**
 * Material (sample) an informe is about.
 */
public class Material implements Serializable {

    private int codigo;
    private String nombre;

    public Material() {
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
