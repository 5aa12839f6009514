package entidad;

import bussines.Propiedades;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import utils.DateUtils;

/**
 * A prestador (doctor or other provider) as loaded in one client's system (clienteId).
 */
public class Prestador implements Serializable {

    private int codigo;
    private String nombre;
    private String apellido;
    private String mail;
    private String celular;
    private Date fechaNacimiento;
    /**
     * Id of the client in whose system the prestador is loaded.
     */
    private int clienteId;
    private ArrayList<Especialidad> especialidades;
    /**
     * Name of the patient's mutual when the prestador attends it; null or empty otherwise.
     */
    private String mutualNom;
    /**
     * Instructions the patient must follow before a turno with this prestador.
     */
    private String preparacion;
    /**
     * Whether the prestador gives return turnos (shown only more than a day ahead).
     */
    private boolean returnable;
    /**
     * Date of the first free turno; the calendar opens on its month.
     */
    private Date fechaPrimerTurnoLibre;
    /**
     * Google Drive id of the profile picture; null when it has none.
     */
    private String imagenPerfilGoogleDriveId;

    public Prestador() {
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getFechaNacimiento() {
        return DateUtils.convertDateToStringNet(fechaNacimiento);
    }

    public Date getDateFechaNacimiento() {
        return fechaNacimiento;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = DateUtils.obtenerDateFromMiliseconds(fechaNacimiento);
    }

    public void setDateFechaNacimiento(Date fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    public int getClienteId() {
        return clienteId;
    }

    public void setClienteId(int clienteId) {
        this.clienteId = clienteId;
    }

    public ArrayList<Especialidad> getEspecialidades() {
        return especialidades;
    }

    public void setEspecialidades(ArrayList<Especialidad> especialidades) {
        this.especialidades = especialidades;
    }

    public String getMutualNom() {
        return mutualNom;
    }

    public void setMutualNom(String mutualNom) {
        this.mutualNom = mutualNom;
    }

    public String getPreparacion() {
        return preparacion;
    }

    public void setPreparacion(String preparacion) {
        this.preparacion = preparacion;
    }

    public boolean isReturnable() {
        return returnable;
    }

    public void setReturnable(boolean returnable) {
        this.returnable = returnable;
    }

    public String getFechaPrimerTurnoLibre() {
        return DateUtils.convertDateToStringNet(fechaPrimerTurnoLibre);
    }

    public Date getDateFechaPrimerTurnoLibre() {
        return fechaPrimerTurnoLibre;
    }

    public void setFechaPrimerTurnoLibre(String fechaPrimerTurnoLibre) {
        this.fechaPrimerTurnoLibre = DateUtils.obtenerDateFromMiliseconds(fechaPrimerTurnoLibre);
    }

    public void setDateFechaPrimerTurnoLibre(Date fechaPrimerTurnoLibre) {
        this.fechaPrimerTurnoLibre = fechaPrimerTurnoLibre;
    }

    public String getImagenPerfilGoogleDriveId() {
        return imagenPerfilGoogleDriveId;
    }

    public void setImagenPerfilGoogleDriveId(String imagenPerfilGoogleDriveId) {
        this.imagenPerfilGoogleDriveId = imagenPerfilGoogleDriveId;
    }

    /**
     * Gives "Apellido Nombre", built like Paciente.nombre.
     */
    public String nombre() {
        String nombre = "";
        if (this.getApellido() != null) {
            nombre = this.getApellido() + " ";
        }
        if (this.getNombre() != null) {
            nombre = nombre + this.getNombre();
        }
        return nombre;
    }

    /**
     * Names of the specialties separated by ", ", or "" when there are none.
     */
    public String nombreEspecialidades() {
        String nombres = "";
        if (especialidades != null) {
            for (int i = 0; i < especialidades.size(); i++) {
                if (especialidades.get(i) != null && especialidades.get(i).getNombre() != null) {
                    nombres = nombres.isEmpty() ? especialidades.get(i).getNombre() : nombres + ", " + especialidades.get(i).getNombre();
                }
            }
        }
        return nombres;
    }

    /**
     * Download link of the profile picture on Google Drive, or null when there is no picture id.
     */
    public String obtenerLinkDescargaImagenPerfil() {
        return imagenPerfilGoogleDriveId != null && !imagenPerfilGoogleDriveId.isEmpty() ? Propiedades.urlDescargaGoogleDrive + imagenPerfilGoogleDriveId : null;
    }
}
