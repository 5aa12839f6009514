/*
 * Holds one weekly schedule slot for a provider: a day of the week, a from/to time range, a slot
 * length and count, a room, and a web-booking flag. Each of the three Date fields has two faces. A
 * Date accessor reads or writes the field directly, and a String pair goes through DateUtils:
 * convertDateToStringNet on read and obtenerDateFromMiliseconds on write. Both faces share one
 * field, so a value set through either is seen by both. The obtener methods give null-safe display
 * names for the related day and room.
 */
package entidad;

import java.io.Serializable;
import java.util.Date;

import utils.DateUtils;

/**
 * Serializable with no serialVersionUID declared, so the JVM computes one from the class shape,
 * and adding or removing fields changes it.
 */
public class HorarioPrestador implements Serializable {
    private int codigo;
    private DiaSemana diaSemana;
    private Prestador prestador;
    private Date horaDesde;
    private Date horaHasta;
    /**
     * duracionTurno and cantidadTurnos are stored as given; nothing in this class derives one from
     * horaDesde, horaHasta or the other.
     */
    private int duracionTurno;
    private int cantidadTurnos;
    private Consultorio consultorio;
    private boolean daTurnosWeb;
    private Date logFecha;

    public HorarioPrestador() {
    }

    public HorarioPrestador(int codigo, DiaSemana diaSemana, Prestador prestador, Date horaDesde, Date horaHasta, int duracionTurno, int cantidadTurnos, Consultorio consultorio, boolean daTurnosWeb, Date logFecha) {
        this.codigo = codigo;
        this.diaSemana = diaSemana;
        this.prestador = prestador;
        this.horaDesde = horaDesde;
        this.horaHasta = horaHasta;
        this.duracionTurno = duracionTurno;
        this.cantidadTurnos = cantidadTurnos;
        this.consultorio = consultorio;
        this.daTurnosWeb = daTurnosWeb;
        this.logFecha = logFecha;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public DiaSemana getDiaSemana() {
        return diaSemana;
    }

    public void setDiaSemana(DiaSemana diaSemana) {
        this.diaSemana = diaSemana;
    }

    public Prestador getPrestador() {
        return prestador;
    }

    public void setPrestador(Prestador prestador) {
        this.prestador = prestador;
    }

    public int getDuracionTurno() {
        return duracionTurno;
    }

    public void setDuracionTurno(int duracionTurno) {
        this.duracionTurno = duracionTurno;
    }

    public int getCantidadTurnos() {
        return cantidadTurnos;
    }

    public void setCantidadTurnos(int cantidadTurnos) {
        this.cantidadTurnos = cantidadTurnos;
    }

    public Consultorio getConsultorio() {
        return consultorio;
    }

    public void setConsultorio(Consultorio consultorio) {
        this.consultorio = consultorio;
    }

    public boolean isDaTurnosWeb() {
        return daTurnosWeb;
    }

    public void setDaTurnosWeb(boolean daTurnosWeb) {
        this.daTurnosWeb = daTurnosWeb;
    }

    public String getHoraDesde() {
        return DateUtils.convertDateToStringNet(horaDesde);
    }

    public Date getDateHoraDesde() {
        return horaDesde;
    }

    /**
     * Overloaded by parameter type: this String form converts through DateUtils before storing,
     * and the Date overload below stores directly. The matching Date setters for horaHasta and
     * logFecha use a setDate prefix instead of overloading.
     */
    public void setHoraDesde(String horaDesde) {
        this.horaDesde = DateUtils.obtenerDateFromMiliseconds(horaDesde);
    }

    public void setHoraDesde(Date horaDesde) {
        this.horaDesde = horaDesde;
    }

    public String getHoraHasta() {
        return DateUtils.convertDateToStringNet(horaHasta);
    }

    public Date getDateHoraHasta() {
        return horaHasta;
    }

    public void setHoraHasta(String horaHasta) {
        this.horaHasta = DateUtils.obtenerDateFromMiliseconds(horaHasta);
    }

    public void setDateHoraHasta(Date horaHasta) {
        this.horaHasta = horaHasta;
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
     * Returns the day's name, or an empty string when no day is set, so callers can display it
     * without a null check.
     */
    public String obtenerDiaSemana() {
        return getDiaSemana() != null ? getDiaSemana().getNombre() : "";
    }

    /**
     * Same null-to-empty rule for the room name.
     */
    public String obtenerConsultorio() {
        return getConsultorio() != null ? getConsultorio().getNombre() : "";
    }
}
