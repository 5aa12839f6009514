package entidad;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import utils.DateUtils;

/**
 * An appointment. fecha carries the day and hora the time of day; mezclarFechaHora joins them.
 * The delta sync replaces or drops turnos by codigo, using debeEliminarse.
 */
public class Turno implements Serializable {

    private int codigo;
    private Date fecha;
    /**
     * Only its time of day is used.
     */
    private Date hora;
    private Sucursal sucursal;
    private Prestador prestador;
    private Paciente paciente;
    private EstadoTurno estado;
    /**
     * Equipment the turno is given on, if any.
     */
    private Equipo equipo;
    private String observaciones;
    private String nombreMutual;
    /**
     * A video-call turno has no map or remaining time.
     */
    private boolean turnoVideoLlamada;
    private boolean debeEliminarse;
    private Date logFecha;

    public Turno() {
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getFecha() {
        return DateUtils.convertDateToStringNet(fecha);
    }

    public Date getDateFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = DateUtils.obtenerDateFromMiliseconds(fecha);
    }

    public void setDateFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return DateUtils.convertDateToStringNet(hora);
    }

    public Date getDateHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = DateUtils.obtenerDateFromMiliseconds(hora);
    }

    public void setDateHora(Date hora) {
        this.hora = hora;
    }

    public Sucursal getSucursal() {
        return sucursal;
    }

    public void setSucursal(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public Prestador getPrestador() {
        return prestador;
    }

    public void setPrestador(Prestador prestador) {
        this.prestador = prestador;
    }

    public Paciente getPaciente() {
        return paciente;
    }

    public void setPaciente(Paciente paciente) {
        this.paciente = paciente;
    }

    public EstadoTurno getEstado() {
        return estado;
    }

    public void setEstado(EstadoTurno estado) {
        this.estado = estado;
    }

    public Equipo getEquipo() {
        return equipo;
    }

    public void setEquipo(Equipo equipo) {
        this.equipo = equipo;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getNombreMutual() {
        return nombreMutual;
    }

    public void setNombreMutual(String nombreMutual) {
        this.nombreMutual = nombreMutual;
    }

    public boolean isTurnoVideoLlamada() {
        return turnoVideoLlamada;
    }

    public void setTurnoVideoLlamada(boolean turnoVideoLlamada) {
        this.turnoVideoLlamada = turnoVideoLlamada;
    }

    public boolean isDebeEliminarse() {
        return debeEliminarse;
    }

    public void setDebeEliminarse(boolean debeEliminarse) {
        this.debeEliminarse = debeEliminarse;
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
     * The day of fecha with the time of day of hora, in the default time zone. Without hora it is
     * fecha itself; without fecha it is null.
     */
    public Date mezclarFechaHora() {
        if (fecha == null) {
            return null;
        }
        if (hora == null) {
            return fecha;
        }
        Calendar calendarioFecha = new GregorianCalendar();
        calendarioFecha.setTime(fecha);
        Calendar calendarioHora = new GregorianCalendar();
        calendarioHora.setTime(hora);
        calendarioFecha.set(Calendar.HOUR_OF_DAY, calendarioHora.get(Calendar.HOUR_OF_DAY));
        calendarioFecha.set(Calendar.MINUTE, calendarioHora.get(Calendar.MINUTE));
        calendarioFecha.set(Calendar.SECOND, calendarioHora.get(Calendar.SECOND));
        calendarioFecha.set(Calendar.MILLISECOND, 0);
        return calendarioFecha.getTime();
    }

    /**
     * Day and time, e.g. "05/03/2024 09:30", or "" without a date.
     */
    public String obtenerFechaFormateada() {
        Date fechaHora = mezclarFechaHora();
        return fechaHora != null ? new SimpleDateFormat("dd/MM/yyyy HH:mm").format(fechaHora) : "";
    }

    /**
     * Time left until the turno: "Faltan 3 dias y 4 hs", "Faltan 2 hs y 10 min" or "Faltan 25 min".
     * A past turno or one without a date gives "".
     */
    public String tiempoFaltante() {
        Date fechaHora = mezclarFechaHora();
        if (fechaHora == null || fechaHora.getTime() < System.currentTimeMillis()) {
            return "";
        }
        long minutos = (fechaHora.getTime() - System.currentTimeMillis()) / 60000;
        long dias = minutos / (60 * 24);
        long horas = (minutos / 60) % 24;
        minutos = minutos % 60;
        if (dias > 0) {
            return "Faltan " + dias + (dias == 1 ? " dia" : " dias") + " y " + horas + " hs";
        }
        if (horas > 0) {
            return "Faltan " + horas + " hs y " + minutos + " min";
        }
        return "Faltan " + minutos + " min";
    }

    public String textoAFiltrar() {
        // Ends with a space. Missing parts appear as "".
        return String.format("%s %s %s %s %s %s ", obtenerFechaFormateada(),
                sucursal != null ? sucursal.getNombre() : "",
                prestador != null ? prestador.nombre() : "",
                paciente != null ? paciente.nombre() : "",
                estado != null ? estado.getNombre() : "",
                nombreMutual != null ? nombreMutual : "");
    }
}
