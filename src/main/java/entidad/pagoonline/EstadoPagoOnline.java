/*
 * Serializable value object for one online-payment state, an integer codigo with a display nombre,
 * filled through setters after the empty constructor.
 */
package entidad.pagoonline;

import java.io.Serializable;

/**
 * State of an online payment.
 */
public class EstadoPagoOnline implements Serializable {

    private int codigo;
    private String nombre;

    public EstadoPagoOnline() {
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
