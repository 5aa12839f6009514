package entidad;

import bussines.Propiedades;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A branch (clinic) of a client. Accessor names follow what the callers use, so the JSON
 * properties are "clienteid" and "daturno" in lower case.
 */
public class Sucursal implements Serializable {

    private int codigo;
    private String nombre;
    private String direccion;
    private String telefono;
    private String mail;
    private String url;
    private String facebook;
    private String instagram;
    private String youtube;
    private String numeroWhatsapp;
    /**
     * 0 when the branch has no location.
     */
    private double latitud;
    private double longitud;
    /**
     * Id of the client the branch belongs to.
     */
    private int clienteid;
    /**
     * Whether the branch gives turnos with prestadores from the app.
     */
    private boolean daturno;
    /**
     * Whether the branch gives turnos for studies from the app.
     */
    private boolean daEstudio;
    /**
     * Text of the study option in the booking wizard; a default is used when empty.
     */
    private String nombreDaEstudio;
    /**
     * Whether a persona can sign up as a patient of the branch from the app.
     */
    private boolean registraPaciente;
    private boolean cancelaTurno;
    private boolean preConfirmaTurno;
    /**
     * Whether patients whose mutual is not covered are attended as private patients.
     */
    private boolean turnosParticulares;
    /**
     * Names of the specialties (rubros) the branch works in.
     */
    private ArrayList<String> rubros;
    /**
     * Google Drive id of the branch logo; null when it has none.
     */
    private String logoGoogleDriveId;

    public Sucursal() {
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

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getNumeroWhatsapp() {
        return numeroWhatsapp;
    }

    public void setNumeroWhatsapp(String numeroWhatsapp) {
        this.numeroWhatsapp = numeroWhatsapp;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public int getClienteid() {
        return clienteid;
    }

    public void setClienteid(int clienteid) {
        this.clienteid = clienteid;
    }

    public boolean isDaturno() {
        return daturno;
    }

    public void setDaturno(boolean daturno) {
        this.daturno = daturno;
    }

    public boolean isDaEstudio() {
        return daEstudio;
    }

    public void setDaEstudio(boolean daEstudio) {
        this.daEstudio = daEstudio;
    }

    public String getNombreDaEstudio() {
        return nombreDaEstudio;
    }

    public void setNombreDaEstudio(String nombreDaEstudio) {
        this.nombreDaEstudio = nombreDaEstudio;
    }

    public boolean isRegistraPaciente() {
        return registraPaciente;
    }

    public void setRegistraPaciente(boolean registraPaciente) {
        this.registraPaciente = registraPaciente;
    }

    public boolean isCancelaTurno() {
        return cancelaTurno;
    }

    public void setCancelaTurno(boolean cancelaTurno) {
        this.cancelaTurno = cancelaTurno;
    }

    public boolean isPreConfirmaTurno() {
        return preConfirmaTurno;
    }

    public void setPreConfirmaTurno(boolean preConfirmaTurno) {
        this.preConfirmaTurno = preConfirmaTurno;
    }

    public boolean isTurnosParticulares() {
        return turnosParticulares;
    }

    public void setTurnosParticulares(boolean turnosParticulares) {
        this.turnosParticulares = turnosParticulares;
    }

    public ArrayList<String> getRubros() {
        return rubros;
    }

    public void setRubros(ArrayList<String> rubros) {
        this.rubros = rubros;
    }

    public String getLogoGoogleDriveId() {
        return logoGoogleDriveId;
    }

    public void setLogoGoogleDriveId(String logoGoogleDriveId) {
        this.logoGoogleDriveId = logoGoogleDriveId;
    }

    /**
     * Names of the rubros separated by ", ", or "" when there are none.
     */
    public String obtenerListaRubros() {
        return rubros != null ? String.join(", ", rubros) : "";
    }

    /**
     * Download link of the logo on Google Drive, or null when there is no logo id.
     */
    public String obtenerLinkDescargaLogoSucursal() {
        return logoGoogleDriveId != null && !logoGoogleDriveId.isEmpty() ? Propiedades.urlDescargaGoogleDrive + logoGoogleDriveId : null;
    }

    /**
     * The name without spaces, used as the branch folder in the cloud: "Clinica del Sol" gives
     * "ClinicadelSol". A null name gives "".
     */
    public String obtenerNombreSinEspacios() {
        return nombre != null ? nombre.replace(" ", "") : "";
    }

    /**
     * Name of the branch icon: the name without spaces, in lower case.
     */
    public String nombreIcono() {
        return obtenerNombreSinEspacios().toLowerCase();
    }

    /**
     * Values the clinic search looks into (called by name through SearchUtils).
     */
    public Object[] getTextoBusqueda() {
        return new Object[]{nombre, direccion, obtenerListaRubros()};
    }
}
