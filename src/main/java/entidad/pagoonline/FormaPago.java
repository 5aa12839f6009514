package entidad.pagoonline;

import java.io.Serializable;

/**
 * Way of paying online. Codes the app checks: 2 Mercado Pago, 5 available credit.
 */
public class FormaPago implements Serializable {

    private int codigo;
    private String nombre;
    /**
     * Text shown after the payment is registered.
     */
    private String descripcion;
    /**
     * Text shown when the purchase ends successfully.
     */
    private String mensajeExitoPagoOnline;

    public FormaPago() {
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

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getMensajeExitoPagoOnline() {
        return mensajeExitoPagoOnline;
    }

    public void setMensajeExitoPagoOnline(String mensajeExitoPagoOnline) {
        this.mensajeExitoPagoOnline = mensajeExitoPagoOnline;
    }
}
