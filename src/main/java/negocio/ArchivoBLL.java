/*
 * Registers a local file as a record, uploads it to Dropbox, then updates that record with the
 * download URL, the real cloud folder and an in-cloud state, and marks any record it replaces for
 * deletion. subirArchivoDropbox drives the sequence: obtenerFile resolves the path,
 * preAgregarArchivoForCloud stores a pending-upload record, uploadToDropbox sends the file to the
 * folder built by obtenerCloudFolder, and modificar persists the changes. The record is added
 * before the upload because the uploaded name is taken from the stored record. agregar and
 * modificar pass straight through to ArchivoDAL.
 */
package negocio;

import dropboxmanager.DropboxApi;

import entidad.Archivo;
import entidad.Persona;
import entidad.Sucursal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

import persistencia.ArchivoDAL;

public class ArchivoBLL {

// ---------------- ABM ---------------- //
    public static Archivo agregar(Persona persona, Archivo archivo) throws Exception {
        return ArchivoDAL.agregar(persona, archivo);
    }

    public static Archivo modificar(Persona persona, Archivo archivo) throws Exception {
        return ArchivoDAL.modificar(persona, archivo);
    }

    /**
     * Returns null when the path is blank or missing, when the pre-add gives null, when the upload
     * yields no URL, or when any step throws; exceptions are printed and never reach the caller.
     */
    public static Archivo subirArchivoDropbox(Persona persona, Sucursal sucursal, String rutaOrigen, String carpeta, String nombreArchivo, Archivo archivoApisfera) {
        File file = obtenerFile(rutaOrigen);
        Archivo archivoNube = null;

        if (file != null && file.exists()) {
                // Obtener el nombre del archivo
                String fileName = file.getName();
            String urlArchivo = null;

            try {

                // Pre-Agregar Archivo
                Archivo tmpArchivoApisfera = ArchivoBLL.preAgregarArchivoForCloud(persona, sucursal, file, ((nombreArchivo == null) ? fileName : nombreArchivo));

                // Agregar el archivo a Dropbox
                if (tmpArchivoApisfera != null) {

                    // The upload uses the name on the record returned by agregar, not the local
                    // file name.
                    urlArchivo = ArchivoBLL.uploadToDropbox(sucursal, carpeta, file, tmpArchivoApisfera.getNombre());

                    // A null or empty URL counts as a failed upload: the pre-added record keeps
                    // its pending-upload state and the method returns null.
                    if (urlArchivo != null && !urlArchivo.isEmpty()) {
                        // Actualizo el archivo preagregado con la URL y la carpeta de Dropbox
                        tmpArchivoApisfera.setUrlDescargaExterna(urlArchivo);
                        // The folder is rebuilt from the same inputs used for the upload and
                        // mapped through DropboxApi.getDropboxRealFolder before it is stored.
                        tmpArchivoApisfera.setCarpeta(DropboxApi.getDropboxRealFolder(ArchivoBLL.obtenerCloudFolder(sucursal, carpeta)));
                        tmpArchivoApisfera.setEstadoArchivoId(Archivo.ESTADO_ARCHIVO_EN_NUBE);
                        archivoNube = ArchivoBLL.modificar(persona, tmpArchivoApisfera);

                        // Marco el archivo anterior con el estado 3
                        if (archivoApisfera != null) {
                            archivoApisfera.setEstadoArchivoId(Archivo.ESTADO_ARCHIVO_PENDIENTE_ELIMINAR);
                            modificar(persona, archivoApisfera);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return archivoNube;
    }

// ------------- SOME UTILS ------------ //
    private static String uploadToDropbox(Sucursal sucursal, String carpeta, File file, String fileName) {
        return DropboxApi.subirArchivo(file, fileName, obtenerCloudFolder(sucursal, carpeta));
    }

    /**
     * Joins the parts with no separator, so carpeta must bring its own leading slash; a branch
     * name "Centro" with "/estudios" gives "/ArgenSalud//Centro/estudios".
     */
    private static String obtenerCloudFolder(Sucursal sucursal, String carpeta) {
        return "/ArgenSalud//" + sucursal.obtenerNombreSinEspacios() + carpeta;
    }

    private static Archivo preAgregarArchivoForCloud(Persona persona, Sucursal sucursal, File file, String fileName) throws Exception {
        // Id -1 marks a record not yet stored; fileName fills two fields, the MIME type may be
        // null and the date is the current time.
        Archivo tmpArchivoApisfera = new Archivo(-1, fileName, null, null, obtenerMimeTypeFromFile(file), fileName, null, Archivo.ESTADO_ARCHIVO_PENDIENTE_SUBIR, sucursal.getCodigo(), new Date());
        return agregar(persona, tmpArchivoApisfera);
    }

    /**
     * Obtengo un archivo File a partir del path que se ubica el archivo
     *
     * @param rutaOrigen
     * @return
     */
    public static File obtenerFile(String rutaOrigen) {
        File file = null;
        try {
            // Blank or whitespace-only paths return null without touching the file system.
            if (rutaOrigen == null || rutaOrigen.trim().equalsIgnoreCase("")) {
                return file;
            }

            file = new File(rutaOrigen);
            // A path that does not exist also returns null, so callers get either null or a File
            // that existed when checked.
            if (!file.exists()) {
                file = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Si encuentro el tipo de MIME, retorno ese string de lo conterio retorno null
     */
    private static String obtenerMimeTypeFromFile(File file) {
        if (file != null) {
            try {
                // probeContentType can return null when the type cannot be determined; an
                // IOException also ends in null.
                return Files.probeContentType(file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
