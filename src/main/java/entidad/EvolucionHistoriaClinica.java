/*
 * Serializable record of one clinical history entry. It holds a title, text, date, Paciente and
 * Prestador, the ids of the history, turno, client and usuarioIdAlta, and an optional Diagnostico
 * and Archivo. Dates are stored as Date and exposed both as Date and as text through DateUtils.
 * Identity rests on codigo alone, and the display helpers return empty strings when the patient,
 * provider or date is missing.
 */
package entidad;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.DateUtils;

public class EvolucionHistoriaClinica implements Serializable {
    
    /**
     * Fixed so Java serialization keeps accepting stored forms after compatible field changes;
     * changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -6849794470754667710L;
    /**
     * Folder segment with slashes at both ends, so it can sit between a parent path and a file
     * name without adding separators.
     */
    public static final String FOLDER_EVOLUCIONES = "/Evoluciones/";
    
    private int codigo;
    private String titulo;
    private String descripcion;
    private Date fecha;
    private Paciente paciente;
    private Prestador prestador;
    private int historiaClinicaId;
    private int turnoId;
    private int clienteId;
    private int usuarioIdAlta;
    private Diagnostico diagnostico; //Opcional de relacionar con un diagnostico afin con la evolucion
    private Archivo archivo; //Opcional de adjuntar un archivo relacionado con la evolucion
    private Date logFecha;

    public EvolucionHistoriaClinica() {
    }

    /**
     * The constructor leaves archivo null, and it is set only through setArchivo.
     */
    public EvolucionHistoriaClinica(int codigo, String titulo, String descripcion, Date fecha, Paciente paciente, Prestador prestador, int historiaClinicaId, int turnoId, int clienteId, int usuarioIdAlta, Diagnostico diagnostico, Date logFecha) {
        this.codigo = codigo;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.fecha = fecha;
        this.paciente = paciente;
        this.prestador = prestador;
        this.historiaClinicaId = historiaClinicaId;
        this.turnoId = turnoId;
        this.clienteId = clienteId;
        this.usuarioIdAlta = usuarioIdAlta;
        this.diagnostico = diagnostico;
        this.logFecha = logFecha;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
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

    public int getHistoriaClinicaId() {
        return historiaClinicaId;
    }

    public void setHistoriaClinicaId(int historiaClinicaId) {
        this.historiaClinicaId = historiaClinicaId;
    }

    public int getTurnoId() {
        return turnoId;
    }

    public void setTurnoId(int turnoId) {
        this.turnoId = turnoId;
    }

    public int getClienteId() {
        return clienteId;
    }

    public void setClienteId(int clienteId) {
        this.clienteId = clienteId;
    }

    public int getUsuarioIdAlta() {
        return usuarioIdAlta;
    }

    public void setUsuarioIdAlta(int usuarioIdAlta) {
        this.usuarioIdAlta = usuarioIdAlta;
    }

    public Diagnostico getDiagnostico() {
        return diagnostico;
    }

    public void setDiagnostico(Diagnostico diagnostico) {
        this.diagnostico = diagnostico;
    }

    public Archivo getArchivo() {
        return archivo;
    }

    public void setArchivo(Archivo archivo) {
        this.archivo = archivo;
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

    public String getLogFecha() {
        return DateUtils.convertDateToStringNet(logFecha);
    }

    public Date getDateLogFecha() {
        return logFecha;
    }

    /**
     * Both string setters hand the text to DateUtils.obtenerDateFromMiliseconds, and the Date
     * setters store the value as given.
     */
    public void setLogFecha(String milisegundos) {
        this.logFecha = DateUtils.obtenerDateFromMiliseconds(milisegundos);
    }

    public void setDateLogFecha(Date logFecha) {
        this.logFecha = logFecha;
    }
    
    public String nombrePrestador() {
        return prestador != null ? prestador.nombre() : "";
    }
    
    public String nombrePaciente() {
        return paciente != null ? paciente.nombre() : "";
    }
    
    /**
     * Formats as dd/MM/yyyy HH:mm and drops a midnight time, so an entry at 00:00 shows only the
     * day while one at 14:30 keeps its time. A null fecha makes format throw, and the catch prints
     * it and returns the empty string.
     */
    public String obtenerFechaFormateada() {
        String fechaFormateada = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            fechaFormateada = sdf.format(fecha);
            if (fechaFormateada.endsWith(" 00:00")) {
                fechaFormateada = fechaFormateada.replace(" 00:00", "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fechaFormateada;
    }

    @Override
    public boolean equals(final Object obj) {
        // Two instances are equal when their codigo matches, whatever their other fields, and
        // hashCode returns codigo to match, so collections treat same-codigo instances as one.
        return obj instanceof EvolucionHistoriaClinica && ((EvolucionHistoriaClinica) obj).codigo == codigo;
    }

    @Override
    public int hashCode() {
        return codigo;
    }
    
}
