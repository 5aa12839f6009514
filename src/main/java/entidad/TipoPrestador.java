package entidad;

import bussines.Propiedades;

import java.io.Serializable;

/**
 * Kind of prestador offered by a sucursal when booking. tipoSeleccionId tells the next wizard
 * step: 1 chooses a specialty, 2 a study.
 */
public class TipoPrestador implements Serializable {

    private int codigo;
    private String nombre;
    /**
     * Text shown in the list, instead of nombre.
     */
    private String nombreAMostrar;
    private int tipoSeleccionId;
    /**
     * Google Drive id of the image shown in the list; null when it has none.
     */
    private String imagenGoogleDriveId;

    public TipoPrestador() {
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

    public String getNombreAMostrar() {
        return nombreAMostrar;
    }

    public void setNombreAMostrar(String nombreAMostrar) {
        this.nombreAMostrar = nombreAMostrar;
    }

    public int getTipoSeleccionId() {
        return tipoSeleccionId;
    }

    public void setTipoSeleccionId(int tipoSeleccionId) {
        this.tipoSeleccionId = tipoSeleccionId;
    }

    public String getImagenGoogleDriveId() {
        return imagenGoogleDriveId;
    }

    public void setImagenGoogleDriveId(String imagenGoogleDriveId) {
        this.imagenGoogleDriveId = imagenGoogleDriveId;
    }

    /**
     * Download link of the image on Google Drive, or null when there is no image id (then the
     * list shows its default image).
     */
    public String obtenerLinkImagen() {
        return imagenGoogleDriveId != null && !imagenGoogleDriveId.isEmpty() ? Propiedades.urlDescargaGoogleDrive + imagenGoogleDriveId : null;
    }
}
