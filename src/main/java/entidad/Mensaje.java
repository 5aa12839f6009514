/*
 * Holds a message between two users, with each side kept as both an id and a name, plus a send
 * date, an integer state and a log date. Date fields use paired accessors: Date ones read the
 * field directly and String ones convert through DateUtils. obtenerFechaFormateada is the single
 * formatting point. It feeds textoAFiltrar and the private parser that reads the formatted text
 * back into a Date.
 */
package entidad;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.DateUtils;

public class Mensaje implements Serializable {

    private int codigo;
    private String mensaje;
    private int usuarioEmisorId;
    private String usuarioEmisorNombre;
    private int usuarioReceptorId;
    private String usuarioReceptorNombre;
    private Date fechaEnvio;
    /**
     * estado is a bare int; this class gives its values no meaning and checks no range.
     */
    private int estado;
    private Date logFecha;

    public Mensaje() {
    }

    public Mensaje(int codigo, String mensaje, int usuarioEmisorId, String usuarioEmisorNombre, int usuarioReceptorId, String usuarioReceptorNombre, Date fechaEnvio, int estado, Date logFecha) {
        this.codigo = codigo;
        this.mensaje = mensaje;
        this.usuarioEmisorId = usuarioEmisorId;
        this.usuarioEmisorNombre = usuarioEmisorNombre;
        this.usuarioReceptorId = usuarioReceptorId;
        this.usuarioReceptorNombre = usuarioReceptorNombre;
        this.fechaEnvio = fechaEnvio;
        this.estado = estado;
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

    public int getUsuarioEmisorId() {
        return usuarioEmisorId;
    }

    public void setUsuarioEmisorId(int usuarioEmisorId) {
        this.usuarioEmisorId = usuarioEmisorId;
    }

    public String getUsuarioEmisorNombre() {
        return usuarioEmisorNombre;
    }

    public void setUsuarioEmisorNombre(String usuarioEmisorNombre) {
        this.usuarioEmisorNombre = usuarioEmisorNombre;
    }

    public int getUsuarioReceptorId() {
        return usuarioReceptorId;
    }

    public void setUsuarioReceptorId(int usuarioReceptorId) {
        this.usuarioReceptorId = usuarioReceptorId;
    }

    public String getUsuarioReceptorNombre() {
        return usuarioReceptorNombre;
    }

    public void setUsuarioReceptorNombre(String usuarioReceptorNombre) {
        this.usuarioReceptorNombre = usuarioReceptorNombre;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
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

    /**
     * Joins the formatted date, the text and the sender name with single spaces, so one string
     * holds all three. With no date the result starts with a space, and a null message or name
     * appears as the word null through string concatenation.
     */
    public String textoAFiltrar() {
        return obtenerFechaFormateada() + " " + this.mensaje + " " + this.usuarioEmisorNombre;
    }

    /**
     * Returns day/month/two-digit year with the 24-hour time, or an empty string when fechaEnvio is
     * null. A new formatter is made per call because SimpleDateFormat must not be shared.
     */
    public String obtenerFechaFormateada() {
        return fechaEnvio != null ? new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(fechaEnvio.getTime())) : "";
    }

    /**
     * Parses the formatted send date back, so the result is truncated to the minute and its
     * seconds and milliseconds are lost. When fechaEnvio is null, the empty string fails to parse,
     * the exception is swallowed and null is returned.
     */
    private Date obtenerDateDeFechaFormateada() {
        Date date = null;
        try {
            date = new SimpleDateFormat("dd/MM/yy HH:mm").parse(obtenerFechaFormateada());
        } catch (Exception e) {
        }
        return date;
    }
}
