/*
 * Serializable record of one line of an online payment: a code, name, amount and discount, the
 * linked detallePracticaTurnoId, sucursal and cliente ids, and a log date. The log date has two
 * accessor pairs: getLogFecha and setLogFecha convert through DateUtils to and from strings, while
 * getDateLogFecha and setDateLogFecha read and write the Date unchanged. Both pairs share the one
 * logFecha field.
 */
package entidad.pagoonline;

import java.io.Serializable;
import java.util.Date;

import utils.DateUtils;

public class DetallePagoOnline implements Serializable {

    private int codigo;
    private String nombre;
    private float monto;
    private float descuento;
    private int detallePracticaTurnoId;
    private Date logFecha;
    private int sucursalId;
    private int clienteId;

    public DetallePagoOnline() {
    }

    public DetallePagoOnline(int codigo, String nombre, float monto, float descuento, int detallePracticaTurnoId, Date logFecha, int sucursalId, int clienteId) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.monto = monto;
        this.descuento = descuento;
        this.detallePracticaTurnoId = detallePracticaTurnoId;
        this.logFecha = logFecha;
        this.sucursalId = sucursalId;
        this.clienteId = clienteId;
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

    public float getMonto() {
        return monto;
    }

    public float getDescuento() {
        return descuento;
    }

    public void setDescuento(float descuento) {
        this.descuento = descuento;
    }

    public void setMonto(float monto) {
        this.monto = monto;
    }

    public int getDetallePracticaTurnoId() {
        return detallePracticaTurnoId;
    }

    public void setDetallePracticaTurnoId(int detallePracticaTurnoId) {
        this.detallePracticaTurnoId = detallePracticaTurnoId;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }

    /**
     * Formats the stored Date with DateUtils.convertDateToStringNet on each call; what a null
     * logFecha yields depends on that helper.
     */
    public String getLogFecha() {
        return DateUtils.convertDateToStringNet(logFecha);
    }

    public Date getDateLogFecha() {
        return logFecha;
    }

    /**
     * Replaces logFecha with the Date that DateUtils.obtenerDateFromMiliseconds builds from the
     * string, so a value set here is read back as a Date by getDateLogFecha.
     */
    public void setLogFecha(String fecha) {
        this.logFecha = DateUtils.obtenerDateFromMiliseconds(fecha);
    }

    public void setDateLogFecha(Date logFecha) {
        this.logFecha = logFecha;
    }

    public int getClienteId() {
        return clienteId;
    }

    public void setClienteId(int clienteId) {
        this.clienteId = clienteId;
    }

}
