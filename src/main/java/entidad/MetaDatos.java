/*
 * Holds four strings about the device and app, filled by Auxiliares.obtenerMetaDatos: the fixed
 * "Android", the OS release, the manufacturer and model, and the app version name. Unlike the
 * other entities, it is not Serializable.
 */
package entidad;

/**
 * Data of the device and app sent at login, as JSON, with the credentials.
 */
public class MetaDatos {

    private String sistemaOperativo;
    private String versionSistemaOperativo;
    /**
     * Manufacturer and model joined by a space, such as "Acme X1".
     */
    private String modelo;
    /**
     * Stays null when obtenerMetaDatos cannot read the package info.
     */
    private String versionAplicacion;

    public MetaDatos() {
    }

    public String getSistemaOperativo() {
        return sistemaOperativo;
    }

    public void setSistemaOperativo(String sistemaOperativo) {
        this.sistemaOperativo = sistemaOperativo;
    }

    public String getVersionSistemaOperativo() {
        return versionSistemaOperativo;
    }

    public void setVersionSistemaOperativo(String versionSistemaOperativo) {
        this.versionSistemaOperativo = versionSistemaOperativo;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getVersionAplicacion() {
        return versionAplicacion;
    }

    public void setVersionAplicacion(String versionAplicacion) {
        this.versionAplicacion = versionAplicacion;
    }
}
