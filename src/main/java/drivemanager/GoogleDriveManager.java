/*
 * Wraps the Drive calls for desktop use: it builds Drive view and download links, uploads a file
 * into a folder path and makes it public, and downloads a file to disk only when the local copy is
 * older. Each instance opens one session at construction and reuses it for its uploads. Uploads
 * and downloads run inside an AsyncTask showing a message over the given window, and the caller
 * gets the task's result back, or null on failure. The download link base follows the
 * misturnos.urlGoogleDrive property, as the session does, so both can point at another server.
 */
package drivemanager;

import asynctask.AsyncTask;

import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import javax.swing.ProgressMonitorInputStream;

import utils.FileUtils;

public class GoogleDriveManager {

    /**
     * Read once at class load, so later changes to the property have no effect; the file id is
     * appended directly after "id=".
     */
    public static final String urlDescargaGoogleDrive = System.getProperty("misturnos.urlGoogleDrive", "https://drive.google.com/") + "uc?export=download&confirm=no_antivirus&id=";

    private GoogleDriveBasic googleDrive;

    /**
     * Throws if the session cannot be set up, so an instance always holds a started
     * GoogleDriveBasic.
     */
    public GoogleDriveManager() throws Exception {
        iniciarConexion();
    }

    /**
     * Always points at drive.google.com, whatever the property says; null or empty ids give null.
     */
    public static String obtenerURLVisualizacionGoogleDrive(String filedriveId) {
        return (filedriveId != null && !filedriveId.isEmpty())
                ? "https://drive.google.com/file/d/" + filedriveId + "/view" : null;
    }

    public static String obtenerURLDescargaGoogleDrive(String filedriveId) {
        return (filedriveId != null && !filedriveId.isEmpty())
                ? urlDescargaGoogleDrive + filedriveId : null;
    }

    /**
     * The id is placed as the viewer's url parameter as it stands, with no encoding.
     */
    public static String obtenerGoogleDriveExternalVisualization(String filedriveId) {
        return (filedriveId != null && !filedriveId.isEmpty())
                ? "https://drive.google.com/viewerng/viewer?embedded=true&url=" + filedriveId : null;
    }

    private void iniciarConexion() throws Exception {
        try {
            googleDrive = new GoogleDriveBasic();
            googleDrive.iniciarSesion();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * fileDriveId, when non-empty, is the Drive file that uploadFile deletes after inserting the
     * new one, so the returned id differs from it.
     */
    public String subirArchivo(Window parent, File archivo, String nombreReal, String carpetero,
            String fileDriveId) {
        AsyncTask async = new AsyncTask(parent, "Subiendo Archivo...") {
            @Override
            protected Object doInBackground() throws Exception {
                try {

                    if (archivo != null && archivo.exists()) {
                        try {

                            // The full path always starts with the application name, for example
                            // "App" and "clientes/2020" give "App/clientes/2020".
                            String carpetas = GoogleDriveBasic.APPLICATION_NAME + "/" + carpetero;
                            String idFolder = buscarCarpeta(carpetas);
                            String fileid = googleDrive.uploadFile(archivo, nombreReal, idFolder, fileDriveId);
                            if (fileid != null && !fileid.equalsIgnoreCase("")) {
                                // The file is already uploaded here, so a failed permission change
                                // returns null while the new file stays on Drive.
                                if (!googleDrive.updatePermission(fileid)) {
                                    throw new Exception("No se pudieron actualizar los permisos del Archivo");
                                }
                            }
                            return fileid;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cargarException(e);
                }
                return null;
            }

        };
        // Returns the id from doInBackground, or null when the file is missing or any step failed.
        return (String) async.executeSyncTaskNoException();
    }

    /**
     * Walks the path one segment at a time, looking each name up under the folder found so far and
     * creating it when absent. For "App/clientes" it finds or creates "App", then "clientes"
     * inside it, and returns the last id. The first lookup has no parent filter, so it can match a
     * folder anywhere in the drive.
     */
    private String buscarCarpeta(String carpeta) {
        String lastFolder = null;
        if (carpeta != null) {
            String[] folders = carpeta.split("/");
            System.out.println("Carpetas: " + folders.length);
            if (folders != null) {
                for (int i = 0; i < folders.length; i++) {
                    try {
                        System.out.println("----");
                        System.out.println("Folderr: " + folders[i]);
                        String folderFound = googleDrive.findFolder(null, folders[i], lastFolder);
                        if (folderFound == null || folderFound.equalsIgnoreCase("")) {
                            lastFolder = googleDrive.crearCarpeta(folders[i], lastFolder);
                            System.out.println("NOO Encontradoo");
                        } else {
                            System.out.println("ENCONTRADOO");
                            lastFolder = folderFound;
                        }

                        System.out.println("****");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return lastFolder;
    }

    /**
     * Null or empty ids give null without starting a task.
     */
    public static File descargarFromGoogleDrive(String fileDrive, String nombreArchivo, String rutaDestino,
            Window parent, Date ultimaModificacion) {
        return (fileDrive != null && !fileDrive.isEmpty())
                ? descargarArchivo(urlDescargaGoogleDrive + fileDrive, nombreArchivo, rutaDestino, parent,
                        ultimaModificacion)
                : null;
    }

    public static File descargarArchivo(final String downloadUrl, final String nombreArchivo, final String rutaDestino,
            final Window parent, final Date ultimaModificacion) {
        AsyncTask async = new AsyncTask(parent, "Descargando Archivo...") {
            @Override
            protected Object doInBackground() throws Exception {
                InputStream in = null;
                BufferedInputStream bin = null;
                FileOutputStream out = null;
                try {
                    System.out.println("===========descargarArchivo===========");
                    System.out.println("Archivo: " + rutaDestino + "\\" + nombreArchivo);
                    File archivo = FileUtils.generarArchivo(rutaDestino, nombreArchivo, false);
                    // lastModified is 0 for a file that does not exist, so any given date after
                    // 1970 forces the download.
                    Date fechaUltimaModificacion = new Date(archivo.lastModified());
                    System.out.println("fechaUltimaModificacion: " + ultimaModificacion);
                    System.out.println("fechaArchivo: " + fechaUltimaModificacion);
                    // Downloads only when the given date is strictly later than the local file's.
                    // Because the date is copied onto the file afterwards, a second call with the
                    // same date compares equal and skips.
                    if (ultimaModificacion == null || ultimaModificacion.compareTo(fechaUltimaModificacion) > 0) {
                        System.out.println("empezando descarga");
                        URLConnection uc = new URL(downloadUrl).openConnection();
                        in = uc.getInputStream();
                        // The progress monitor can show a dialog over parent; cancelling it makes
                        // the read throw, which ends in the catch and returns null.
                        bin = new BufferedInputStream(new ProgressMonitorInputStream(parent,
                                "Descargando " + archivo, in));
                        out = new FileOutputStream(archivo);

                        byte[] b = new byte[1000];
                        int readed = in.read(b);
                        // Copies in 1000-byte chunks until a read returns 0 or -1.
                        while (readed > 0) {
                            out.write(b, 0, readed);
                            readed = bin.read(b);
                        }
                        if (ultimaModificacion != null) {
                            archivo.setLastModified(ultimaModificacion.getTime());
                        }
                    } else {
                        System.out.println("NO HACE FALTA DESCARGAR");
                    }
                    System.out.println("*********descargarArchivo***********");
                    return archivo;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {

                    // Each stream is closed in its own try so one failing close does not skip the
                    // others.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (bin != null) {
                        try {
                            bin.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

        };

        return (File) async.executeSyncTaskNoException();
    }

    /**
     * Builds a new manager, and so a new session, on every call, and passes no id to replace;
     * returns null if the file is missing or the session fails.
     */
    public static String subirArchivo(Window parent, File archivo, String nombreReal, String carpetero) {
        if (archivo != null && archivo.exists()) {
            try {
                GoogleDriveManager driveFactory = new GoogleDriveManager();
                return driveFactory.subirArchivo(parent, archivo, nombreReal, carpetero, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
