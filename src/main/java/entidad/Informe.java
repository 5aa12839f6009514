/*
 * Holds a report record: its number and date, its attached file, and links to the client, patient,
 * provider, material, type and state, plus the patient's age and a description. Dates follow a
 * dual-accessor pattern: a Date getter/setter works on the field directly, and a String pair
 * converts through DateUtils. Outside code reads the type only through obtenerTipoInforme, which
 * substitutes a placeholder when none is set. obtenerFechaFormateada gives a short display date.
 */
package entidad;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.DateUtils;

public class Informe implements Serializable {

    public static final String FOLDER_INFORMES = "/Informes/";
    private Cliente cliente;
    private String descripcion;
    private int edadPaciente;
    private EstadoInforme estadoInforme;
    private Material material;
    private Paciente paciente;
    private Prestador prestador;
    private TipoInforme tipoInforme;
    private int codigo;
    private String numeroInforme;
    private Date fechaInforme;
    private Archivo archivo;
    private Date logFecha;

    public Informe() {
    }

    /**
     * This constructor sets only the code, number, date, file and log date. Every related entity
     * stays null and edadPaciente stays 0 until set.
     */
    public Informe(int codigo, String numeroInforme, Date fechaInforme, Archivo archivo, Date logFecha) {
        this.codigo = codigo;
        this.numeroInforme = numeroInforme;
        this.fechaInforme = fechaInforme;
        this.archivo = archivo;
        this.logFecha = logFecha;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNumeroInforme() {
        return numeroInforme;
    }

    public void setNumeroInforme(String numeroInforme) {
        this.numeroInforme = numeroInforme;
    }

    public Archivo getArchivo() {
        return archivo;
    }

    public void setArchivo(Archivo archivo) {
        this.archivo = archivo;
    }

    public Paciente getPaciente() {
        return paciente;
    }

    public void setPaciente(Paciente paciente) {
        this.paciente = paciente;
    }

    public Prestador getPrestador() {
        return prestador;
    }

    public void setPrestador(Prestador prestador) {
        this.prestador = prestador;
    }

    /**
     * Private, so outside code gets the type only through obtenerTipoInforme and its fallback.
     */
    private TipoInforme getTipoInforme() {
        return tipoInforme;
    }

    public void setTipoInforme(TipoInforme tipoInforme) {
        this.tipoInforme = tipoInforme;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public int getEdadPaciente() {
        return edadPaciente;
    }

    public void setEdadPaciente(int edadPaciente) {
        this.edadPaciente = edadPaciente;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public EstadoInforme getEstadoInforme() {
        return estadoInforme;
    }

    public void setEstadoInforme(EstadoInforme estadoInforme) {
        this.estadoInforme = estadoInforme;
    }

    public String getFechaInforme() {
        return DateUtils.convertDateToStringNet(fechaInforme);
    }

    public Date getDateFechaInforme() {
        return fechaInforme;
    }

    public void setFechaInforme(String fechaInforme) {
        this.fechaInforme = DateUtils.obtenerDateFromMiliseconds(fechaInforme);
    }

    public void setDateFechaInforme(Date fechaInforme) {
        this.fechaInforme = fechaInforme;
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
     * Returns the stored type or, when none is set, a new TipoInforme with code -10 and model name
     * OTROS. The fallback is built fresh on each call and never stored, so the field stays null
     * and two calls return distinct objects.
     */
    public TipoInforme obtenerTipoInforme() {
        TipoInforme info = getTipoInforme();
        if (getTipoInforme() == null) {
            info = new TipoInforme();
            info.setCodigo(-10);
            info.setNombreModelo("OTROS");
        }
        return info;
    }

    /**
     * Formats as two-digit day, month and year separated by slashes, or returns an empty string
     * when no date is set. The Date is copied through getTime before formatting, and a new
     * formatter is made on each call.
     */
    public String obtenerFechaFormateada() {
        return fechaInforme != null ? new SimpleDateFormat("dd/MM/yy").format(new Date(fechaInforme.getTime())) : "";
    }
}
