/*
 * Pairs a date with an int estado, exposes the date both as a Date and as text through DateUtils,
 * and reports its day of month.
 */
package entidad;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import utils.DateUtils;

public class FechaTurno {
    
    private Date fecha;
    private int estado;

    public FechaTurno(Date fecha, int estado) {
        this.fecha = fecha;
        this.estado = estado;
    }

    public FechaTurno() {
    }

    public String getFecha() {
        return DateUtils.convertDateToStringNet(fecha);
    }

    public Date getDateFecha() {
        return fecha;
    }

    public void setFecha(String milisegundos) {
        this.fecha = DateUtils.obtenerDateFromMiliseconds(milisegundos);
    }

    public void setDateFecha(Date fecha) {
        this.fecha = fecha;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }
    
    /**
     * Day of month from 1 to 31 in the default time zone, read through a GregorianCalendar, or -1
     * when no date is set.
     */
    public int getDia() {
        int dia = -1;
        if (fecha != null) {
            Calendar calendario = new GregorianCalendar();
            calendario.setTime(fecha);
            dia = calendario.get(Calendar.DAY_OF_MONTH);
        }
        return dia;
    }

    @Override
    public String toString() {
        // Prints the Date with its own toString, not through DateUtils.
        return "FechaTurno{" + "fecha=" + fecha + ", estado=" + estado + '}';
    }
    
}
