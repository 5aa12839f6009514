/*
 * Describes one stored file and works out how to reach it. The URL helpers prefer an explicit
 * download or viewing URL and fall back to links built from googleDriveId through
 * GoogleDriveManager, returning null when neither is set. logFecha is exposed as text through
 * DateUtils by getLogFecha and setLogFecha and as a Date by the Date variants, and all four share
 * one field.
 */
package entidad;

import drivemanager.GoogleDriveManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.DateUtils;

public class Archivo implements Serializable {

    public static final int ESTADO_ARCHIVO_PENDIENTE_SUBIR = 1;
    public static final int ESTADO_ARCHIVO_EN_NUBE = 2;
    public static final int ESTADO_ARCHIVO_PENDIENTE_ELIMINAR = 3;

    /**
     * codigo, adjunto, tipomime and nombre are public and are also read directly by the helper
     * methods below.
     */
    public int codigo;
    public String adjunto;
    private String googleDriveId;
    private String urlDescargaExterna;
    public String tipomime;
    public String nombre;
    
    private String urlDescarga;
    private String urlVisualizacion;

    private String carpeta;
    private TipoArchivo tipoArchivo;
    private int estadoArchivoId;
    private int sucursalId;
    private Date logFecha;

    public Archivo() {
    }

    public Archivo(int codigo, String adjunto, String googleDriveId, String urlDescargaExterna, String tipomime, String nombre, String carpeta, int estadoArchivoId, int sucursalId, Date logFecha) {
        this.codigo = codigo;
        this.adjunto = adjunto;
        this.googleDriveId = googleDriveId;
        this.urlDescargaExterna = urlDescargaExterna;
        this.tipomime = tipomime;
        this.nombre = nombre;
        this.carpeta = carpeta;
        this.estadoArchivoId = estadoArchivoId;
        this.sucursalId = sucursalId;
        this.logFecha = logFecha;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getAdjunto() {
        return adjunto;
    }

    public void setAdjunto(String adjunto) {
        this.adjunto = adjunto;
    }

    public String getGoogleDriveId() {
        return googleDriveId;
    }

    public void setGoogleDriveId(String googleDriveId) {
        this.googleDriveId = googleDriveId;
    }

    public String getUrlDescargaExterna() {
        return urlDescargaExterna;
    }

    public void setUrlDescargaExterna(String urlDescargaExterna) {
        this.urlDescargaExterna = urlDescargaExterna;
    }

    public String getTipoMime() {
        return tipomime;
    }

    public void setTipoMime(String tipomime) {
        this.tipomime = tipomime;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCarpeta() {
        return carpeta;
    }

    public void setCarpeta(String carpeta) {
        this.carpeta = carpeta;
    }

    public TipoArchivo getTipoArchivo() {
        return tipoArchivo;
    }

    public void setTipoArchivo(TipoArchivo tipoArchivo) {
        this.tipoArchivo = tipoArchivo;
    }

    public int getEstadoArchivoId() {
        return estadoArchivoId;
    }

    public void setEstadoArchivoId(int estadoArchivoId) {
        this.estadoArchivoId = estadoArchivoId;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }

    /**
     * Returns logFecha as text via DateUtils.convertDateToStringNet, while getDateLogFecha gives
     * the Date itself.
     */
    public String getLogFecha() {
        return DateUtils.convertDateToStringNet(logFecha);
    }

    public Date getDateLogFecha() {
        return logFecha;
    }

    /**
     * Stores the Date that DateUtils.obtenerDateFromMiliseconds returns for the given text.
     */
    public void setLogFecha(String milisegundos) {
        this.logFecha = DateUtils.obtenerDateFromMiliseconds(milisegundos);
    }

    public void setDateLogFecha(Date logFecha) {
        this.logFecha = logFecha;
    }
    
    public String getUrlVisualizacion() {
        return urlVisualizacion;
    }

    public void setUrlVisualizacion(String urlVisualizacion) {
        this.urlVisualizacion = urlVisualizacion;
    }

    public String getUrlDescarga() {
        return urlDescarga;
    }

    public void setUrlDescarga(String urlDescarga) {
        this.urlDescarga = urlDescarga;
    }
    
    /**
     * Escapes only spaces for use in a URL: a file named my doc.pdf gives my%20doc.pdf, and null
     * or empty gives null.
     */
    public String obtenerAdjuntoUrlFormat() {
        return adjunto != null && !adjunto.isEmpty() ? adjunto.replace(" ", "%20") : null;
    }

    /**
     * Uses the MIME subtype as the name: image/png gives png, and a value without a slash, such as
     * pdf, is returned whole.
     */
    public String nombreArchivoLogo() {
        String nombreArchivo = "";
        String[] subTipoMime = tipomime.split("/");
        if (subTipoMime.length >= 2) {
            nombreArchivo = subTipoMime[1];
        } else if (subTipoMime.length >= 1) {
            nombreArchivo = subTipoMime[0];
        }
        return nombreArchivo;
    }
    
    public String obtenerFechaFormateada() {
        String fechaFormateada = "";
        if (logFecha != null) {
            // Uses a two-digit year in the pattern dd/MM/yy, and a null logFecha gives an empty
            // string.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
            fechaFormateada = sdf.format(new Date(logFecha.getTime()));
        }
        return fechaFormateada;
    }

    public String textoAFiltrar() {
        // Joins the formatted date, adjunto, MIME type and nombre, each followed by a space, into
        // one string for text filtering. Null fields appear as the text null.
        return String.format("%s %s %s %s ", obtenerFechaFormateada(), adjunto, tipomime, nombre);
    }
    
    /**
     * Prefers urlDescarga. Otherwise it appends googleDriveId to
     * GoogleDriveManager.urlDescargaGoogleDrive, and it returns null when both are null or empty.
     */
    public String obtenerURLDescarga() {
        String url = null;
        if (urlDescarga != null && !urlDescarga.isEmpty()) {
            url = urlDescarga;
        } else if (googleDriveId != null && !googleDriveId.isEmpty()) {
            url = GoogleDriveManager.urlDescargaGoogleDrive + googleDriveId;
        }
        return url;
    }

    /**
     * Same order for viewing: urlVisualizacion first, then the URL that
     * GoogleDriveManager.obtenerURLVisualizacionGoogleDrive builds from googleDriveId.
     */
    public String obtenerURLVisualizacion() {
        String url = null;
        if (urlVisualizacion != null && !urlVisualizacion.isEmpty()) {
            url = urlVisualizacion;
        } else if (googleDriveId != null && !googleDriveId.isEmpty()) {
            url = GoogleDriveManager.obtenerURLVisualizacionGoogleDrive(googleDriveId);
        }
        return url;
    }
    
    /**
     * Prefixes A, codigo and an underscore unless that prefix already appears in the name. So
     * codigo 7 with nombre foto.png gives A7_foto.png, and calling again on that result returns it
     * unchanged.
     */
    private String obtenerNombreUnicoAdjunto() {
        //Al nombre se le antepone el codigo del registro para hacerlo unico
        String subIndice = "A" + this.codigo + "_";
        String nombre = obtenerNombre();
        if (nombre != null && !nombre.contains(subIndice)) {
            nombre = subIndice + nombre;
        }
        return nombre;
    }
    
    public String obtenerNombre() {
        // adjunto wins whenever it is non-null, even if empty, and nombre is used only when
        // adjunto is null.
        return (this.adjunto == null ? this.nombre : this.adjunto);
    }
}
