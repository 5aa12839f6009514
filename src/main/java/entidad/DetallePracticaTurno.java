/*
 * Plain holder for one practice line tied to turnoId: the NomencladorPractica, a quantity, importe
 * and coseguro as floats, the sucursalId and a date. The date is reached as text through DateUtils
 * by getFecha and setFecha and as a Date by getDateFecha and setDateFecha. fechaFormateada renders
 * it for display.
 */
package entidad;

import java.text.SimpleDateFormat;
import java.util.Date;

import utils.DateUtils;

public class DetallePracticaTurno {
    
    private int codigo;
    private NomencladorPractica nomencladorPractica;
    private int cantidad;
    private float importe;
    private float coseguro;
    private int turnoId;
    /**
     * One field sits behind both the text and the Date accessors, so a call through either pair
     * replaces the value the other reads.
     */
    private Date fecha;
    private int sucursalId;
    
    public DetallePracticaTurno() {
    }
    
    public DetallePracticaTurno(int codigo, NomencladorPractica nomencladorPractica, int cantidad, float importe, float coseguro, int turnoId, Date fecha, int sucursalId) {
        this.codigo = codigo;
        this.nomencladorPractica = nomencladorPractica;
        this.cantidad = cantidad;
        this.importe = importe;
        this.coseguro = coseguro;
        this.turnoId = turnoId;
        this.fecha = fecha;
        this.sucursalId = sucursalId;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public NomencladorPractica getNomencladorPractica() {
        return nomencladorPractica;
    }

    public void setNomencladorPractica(NomencladorPractica nomencladorPractica) {
        this.nomencladorPractica = nomencladorPractica;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public float getImporte() {
        return importe;
    }

    public void setImporte(float importe) {
        this.importe = importe;
    }

    public float getCoseguro() {
        return coseguro;
    }

    public void setCoseguro(float coseguro) {
        this.coseguro = coseguro;
    }

    public int getTurnoId() {
        return turnoId;
    }

    public void setTurnoId(int turnoId) {
        this.turnoId = turnoId;
    }

    public String getFecha() {
        return DateUtils.convertDateToStringNet(fecha);
    }

    public Date getDateFecha() {
        return fecha;
    }

    /**
     * Stores the Date that DateUtils.obtenerDateFromMiliseconds returns for the given text.
     */
    public void setFecha(String milisegundos) {
        this.fecha = DateUtils.obtenerDateFromMiliseconds(milisegundos);
    }

    public void setDateFecha(Date fecha) {
        this.fecha = fecha;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }
    
    /**
     * Day, month and four-digit year in the pattern dd/MM/yyyy, and an empty string when no date
     * is set. The local variable fecha shadows the field, hence this.fecha below.
     */
    public String fechaFormateada() {
        String fecha = "";
        if (this.fecha != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            fecha = sdf.format(this.fecha);
        }
        return fecha;
    }
}
