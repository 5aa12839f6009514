/*
 * A serializable day record with an integer code and a name, plain accessors only. Nothing ties
 * the code to a calendar day.
 */
package entidad;

import java.io.Serializable;

/**
 * Day of the week of a HorarioPrestador.
 */
public class DiaSemana implements Serializable {

    private int codigo;
    private String nombre;

    public DiaSemana() {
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
