/*
 * Holds the ready-made texts one appointment row shows and the Turno they came from;
 * createItemTurno builds them all at once, and only the status text can change afterwards, through
 * setEstadoTurno.
 */
package AuxiliaresListaEntidad;

import entidad.Turno;

/**
 * One row of an appointment list: the texts shown and the Turno they come from.
 */
public class ItemTurno {

    private int id;
    private String nombreClinica;
    private String nombreMedico;
    private String nombrePaciente;
    private String nombreMutual;
    private String estadoTurno;
    private String fecha;
    private Turno turno;

    public ItemTurno(int id, String nombreClinica, String nombreMedico, String nombrePaciente, String nombreMutual, String estadoTurno, String fecha, Turno turno) {
        this.id = id;
        this.nombreClinica = nombreClinica;
        this.nombreMedico = nombreMedico;
        this.nombrePaciente = nombrePaciente;
        this.nombreMutual = nombreMutual;
        this.estadoTurno = estadoTurno;
        this.fecha = fecha;
        this.turno = turno;
    }

    /**
     * Same texts as VentanaTurnos.actualizarResumen: a missing branch, provider, patient or status
     * becomes "", the patient reads "Pac. " plus first and last name, and a status named X reads
     * "(X)".
     */
    public static ItemTurno createItemTurno(Turno turno) {
        // The date is formatted once here, so the row stores text and never formats again; turno
        // itself must not be null.
        String fecha = turno.obtenerFechaFormateada();
        String sucursal = turno.getSucursal() != null ? turno.getSucursal().getNombre() : "";
        String prestador = turno.getPrestador() != null ? turno.getPrestador().nombre() : "";
        String paciente = turno.getPaciente() != null ? "Pac. " + turno.getPaciente().getNombre() + " " + turno.getPaciente().getApellido() : "";
        String estado = turno.getEstado() != null ? "(" + turno.getEstado().getNombre() + ")" : "";

        // Unlike the other texts, the insurer name is passed as getNombreMutual returns it, with
        // no null check; the arguments go clinic, provider, patient, insurer, status, date.
        return new ItemTurno(turno.getCodigo(), sucursal, prestador, paciente, turno.getNombreMutual(), estado, fecha, turno);
    }

    public int getId() {
        return id;
    }

    public String getNombreClinica() {
        return nombreClinica;
    }

    public String getNombreMedico() {
        return nombreMedico;
    }

    public String getNombrePaciente() {
        return nombrePaciente;
    }

    public String getNombreMutual() {
        return nombreMutual;
    }

    public String getEstadoTurno() {
        return estadoTurno;
    }

    /**
     * Replaces only the status text of the row; the Turno held in turno is not updated, so the two
     * can differ afterwards.
     */
    public void setEstadoTurno(String estadoTurno) {
        this.estadoTurno = estadoTurno;
    }

    public String getFecha() {
        return fecha;
    }

    public Turno getTurno() {
        return turno;
    }

}
