/*
 * Holds a message from one Usuario to another, tagged with a client id, a send date and a log
 * date. Each date has a Date getter/setter that works on the field directly and a String pair that
 * converts through DateUtils.
 */
package entidad;

import java.io.Serializable;
import java.util.Date;

import utils.DateUtils;

public class MensajeUsuario implements Serializable {

    /**
     * codigo and mensaje are public as well as having accessors, so code can change them without
     * going through a setter; the other fields are private.
     */
    public int codigo;
    public String mensaje;
    /**
     * desde and hasta hold whole Usuario objects rather than ids. Both are null after the no-arg
     * constructor until set.
     */
    private Usuario desde;
    private Usuario hasta;
    private int clienteId;
    private Date fechaEnvio;
    private Date logFecha;

    public MensajeUsuario() {
    }

    public MensajeUsuario(int codigo, String mensaje, Usuario desde, Usuario hasta, int clienteId, Date fechaEnvio, Date logFecha) {
        this.codigo = codigo;
        this.mensaje = mensaje;
        this.desde = desde;
        this.hasta = hasta;
        this.clienteId = clienteId;
        this.fechaEnvio = fechaEnvio;
        this.logFecha = logFecha;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public Usuario getDesde() {
        return desde;
    }

    public void setDesde(Usuario desde) {
        this.desde = desde;
    }

    public Usuario getHasta() {
        return hasta;
    }

    public void setHasta(Usuario hasta) {
        this.hasta = hasta;
    }

    public int getClienteId() {
        return clienteId;
    }

    public void setClienteId(int clienteId) {
        this.clienteId = clienteId;
    }

    public String getFechaEnvio() {
        return DateUtils.convertDateToStringNet(fechaEnvio);
    }

    public Date getDateFechaEnvio() {
        return fechaEnvio;
    }

    public void setFechaEnvio(String fechaEnvio) {
        this.fechaEnvio = DateUtils.obtenerDateFromMiliseconds(fechaEnvio);
    }

    public void setDateFechaEnvio(Date fechaEnvio) {
        this.fechaEnvio = fechaEnvio;
    }

    public String getLogFecha() {
        return DateUtils.convertDateToStringNet(logFecha);
    }

    public Date getDateLogFecha() {
        return logFecha;
    }

    public void setLogFecha(String logFecha) {
        this.logFecha = DateUtils.obtenerDateFromMiliseconds(logFecha);
    }

    public void setDateLogFecha(Date logFecha) {
        this.logFecha = logFecha;
    }
}
