/*
 * Serializable header of an online payment: totals, description, state, payment form, patient, the
 * list of DetallePagoOnline lines, and the ids of the turno, sucursal and cliente. Three dates
 * (registration, payment accreditation and log) each have a string pair that converts through
 * DateUtils and a Date pair that reads and writes the field as is, both backed by the same field.
 * Nothing here ties monto or descuento to the amounts of the detail lines or keeps them in step,
 * so callers set each value themselves.
 */
package entidad.pagoonline;

import entidad.Paciente;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import utils.DateUtils;

public class PagoOnline implements Serializable {

    private int codigo;
    private float monto;
    private float descuento;
    private String descripcion;
    private Date fechaRegistro;
    private Date fechaAcreditacionPago;
    private EstadoPagoOnline estado;
    /**
     * The list passed in or returned is the same instance held here, so changes a caller makes to
     * it show up in this payment; it stays null until set.
     */
    private ArrayList<DetallePagoOnline> detalles;
    private Paciente paciente;
    private FormaPago formaPago;
    private int turnoId;
    private Date logFecha;
    private int sucursalId;
    private int clienteId;

    public PagoOnline() {
    }

    /**
     * Stores every argument as given, including the detalles list reference and the Paciente,
     * without copying or checking them.
     */
    public PagoOnline(int codigo, float monto, float descuento, String descripcion, Date fechaRegistro, Date fechaAcreditacionPago, EstadoPagoOnline estado, ArrayList<DetallePagoOnline> detalles, Paciente paciente, FormaPago formaPago, int turnoId, Date logFecha, int sucursalId, int clienteId) {
        this.codigo = codigo;
        this.monto = monto;
        this.descuento = descuento;
        this.descripcion = descripcion;
        this.fechaRegistro = fechaRegistro;
        this.fechaAcreditacionPago = fechaAcreditacionPago;
        this.estado = estado;
        this.detalles = detalles;
        this.paciente = paciente;
        this.formaPago = formaPago;
        this.turnoId = turnoId;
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

    public float getMonto() {
        return monto;
    }

    public void setMonto(float monto) {
        this.monto = monto;
    }

    public float getDescuento() {
        return descuento;
    }

    public void setDescuento(float descuento) {
        this.descuento = descuento;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Each call formats fechaRegistro with DateUtils.convertDateToStringNet; getDateFechaRegistro
     * gives the raw Date instead.
     */
    public String getFechaRegistro() {
        return DateUtils.convertDateToStringNet(fechaRegistro);
    }

    public Date getDateFechaRegistro() {
        return fechaRegistro;
    }

    /**
     * Parses the string through DateUtils.obtenerDateFromMiliseconds and overwrites fechaRegistro;
     * the same pattern applies to fechaAcreditacionPago and logFecha below.
     */
    public void setFechaRegistro(String fecha) {
        this.fechaRegistro = DateUtils.obtenerDateFromMiliseconds(fecha);
    }

    public void setDateFechaRegistro(Date fechaRegistro) {
        this.fechaRegistro = fechaRegistro;
    }

    /**
     * Stays null after the no-argument constructor until a setter fills it, and is formatted the
     * same way as fechaRegistro.
     */
    public String getFechaAcreditacionPago() {
         return DateUtils.convertDateToStringNet(fechaAcreditacionPago);
    }

    public Date getDateFechaAcreditacionPago() {
        return fechaAcreditacionPago;
    }

    public void setFechaAcreditacionPago(String fecha) {
        this.fechaAcreditacionPago = DateUtils.obtenerDateFromMiliseconds(fecha);
    }

    public void setDateFechaAcreditacionPago(Date fechaAcreditacionPago) {
        this.fechaAcreditacionPago = fechaAcreditacionPago;
    }

    public String getLogFecha() {
        return DateUtils.convertDateToStringNet(logFecha);
    }

    public Date getDateLogFecha() {
        return logFecha;
    }

    public void setLogFecha(String fecha) {
        this.logFecha = DateUtils.obtenerDateFromMiliseconds(fecha);
    }

    public void setDateLogFecha(Date logFecha) {
        this.logFecha = logFecha;
    }

    public EstadoPagoOnline getEstado() {
        return estado;
    }

    public void setEstado(EstadoPagoOnline estado) {
        this.estado = estado;
    }

    public ArrayList<DetallePagoOnline> getDetalles() {
        return detalles;
    }

    public void setDetalles(ArrayList<DetallePagoOnline> detalles) {
        this.detalles = detalles;
    }

    public FormaPago getFormaPago() {
        return formaPago;
    }

    public void setFormaPago(FormaPago formaPago) {
        this.formaPago = formaPago;
    }

    public Paciente getPaciente() {
        return paciente;
    }

    public void setPaciente(Paciente paciente) {
        this.paciente = paciente;
    }

    public int getTurnoId() {
        return turnoId;
    }

    public void setTurnoId(int turnoId) {
        this.turnoId = turnoId;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }

    public int getClienteId() {
        return clienteId;
    }

    public void setClienteId(int clienteId) {
        this.clienteId = clienteId;
    }

}
