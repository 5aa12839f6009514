/*
 * Holds one notification: a code, message, subject, sender, patient name and two timestamps. Each
 * timestamp is kept as a Date and has two accessor pairs: a String pair that converts through
 * DateUtils, and a Date pair that reads or writes the field unchanged. textoAFiltrar joins the
 * send date, as formatted by obtenerFechaFormateada, with the text fields into one string that a
 * filter can be matched against.
 */
package entidad;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.DateUtils;

public class Notificacion implements Serializable
{
    private  boolean debeEliminarse;
    private Date logFecha;

    public boolean isDebeEliminarse() {
        return debeEliminarse;
    }

    public void setDebeEliminarse(boolean debeEliminarse) {
        this.debeEliminarse = debeEliminarse;
    }

    public Notificacion() {
    }

    public Notificacion(int codigo, String mensaje, Date fechaEnvio, String asunto, String de, String nombrePaciente) {
        this.codigo = codigo;
        this.mensaje = mensaje;
        this.fechaEnvio = fechaEnvio;
        this.asunto = asunto;
        this.de = de;
        this.nombrePaciente = nombrePaciente;
    }

    public int codigo;
    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String mensaje;
    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public Date fechaEnvio;
    public String asunto;
    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String de;
    public String getDe() {
        return de;
    }

    public void setDe(String de) {
        this.de = de;
    }

    public String nombrePaciente;
    public String getNombrePaciente() {
        return nombrePaciente;
    }

    public void setNombrePaciente(String nombrePaciente) {
        this.nombrePaciente = nombrePaciente;
    }

    /**
     * The String form of fechaEnvio goes through DateUtils in both directions;
     * obtenerFechaFormateada and textoAFiltrar read whichever Date ended up stored.
     */
    public String getFechaEnvio() {return  DateUtils.convertDateToStringNet(this.fechaEnvio);}
    public Date getDateFechaEnvio() {return this.fechaEnvio;}
    public void setFechaEnvio(String fecha) { this.fechaEnvio = DateUtils.obtenerDateFromMiliseconds(fecha);}
    public void setDateFechaEnvio(Date fecha) { this.fechaEnvio = fecha;}

    public String getLogFecha() {return  DateUtils.convertDateToStringNet(this.logFecha);}
    public Date getDateLogFecha() {return this.logFecha;}
    public void setLogFecha(String fecha) { this.logFecha = DateUtils.obtenerDateFromMiliseconds(fecha);}
    public void setDateLogFecha(Date fecha) { this.logFecha = fecha;}

    /**
     * Fields are joined with single spaces, and a null field appears as the text null. With no
     * send date the string starts with a space, as in " hola asunto de paciente".
     */
    public String textoAFiltrar() {
        return this.obtenerFechaFormateada() + " " + this.mensaje + " " + this.asunto + " " + this.de + " "+ this.nombrePaciente;
    }

    /**
     * Day, month, two-digit year and the 24-hour time, so 14:30 shows as "14:30". Returns "" when
     * there is no send date.
     */
    public String obtenerFechaFormateada()
    {
        String fecha = "";
        if (fechaEnvio != null) {
            fecha = new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(this.fechaEnvio.getTime()));
        }
        return fecha;
    }

    /**
     * Round-trips the send date through the minute-precision text, so 14:30:45.250 comes back as
     * 14:30:00.000. With no send date the parse of the empty string fails and null is returned.
     */
    private Date obtenerDateDeFechaFormateada()
    {
        Date date = null;
        try
        {
            date=new SimpleDateFormat("dd/MM/yy HH:mm").parse(this.obtenerFechaFormateada());
        }
        catch (Exception ex)
        {

        }
        return date;
    }

    /**
     * Leaves out debeEliminarse and logFecha, and prints fechaEnvio with Date's own toString
     * rather than the formatted text.
     */
    @Override
    public String toString() {
        return "Notificacion{" +
                "codigo=" + codigo +
                ", mensaje='" + mensaje + '\'' +
                ", fechaEnvio=" + fechaEnvio +
                ", asunto='" + asunto + '\'' +
                ", de='" + de + '\'' +
                ", nombrePaciente='" + nombrePaciente + '\'' +
                '}';
    }
}
