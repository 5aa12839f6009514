/*
 * Builds File paths for generated output under a base folder in the working directory, and reads
 * extensions from file names. Each name is built from a shared prefix, an optional millisecond
 * timestamp and an extension. The two public static fields must be set before generarArchivo is
 * called.
 */
package utils;

import java.io.File;

public class FileUtils {

    /**
     * While this is null generarArchivo returns null, though it still creates the folder.
     */
    public static String NOMBRE_ARCHIVO_BASE = null;
    public static String NOMBRE_CARPETA_BASE = null;

    public static File generarArchivoPDF(String nombreCarpeta, String nombreArchivo) {
        return generarArchivo(nombreCarpeta, nombreArchivo, "pdf", true);
    }

    public static File generarArchivo(String nombreCarpeta, String nombreArchivo, boolean isAppendTimestamp) {
        // obtenemos la extension del arcivo
        String extension = obtenerFileExtensionFromFileName(nombreArchivo);
        return generarArchivo(nombreCarpeta, nombreArchivo, extension.isEmpty() ? "pdf" : extension, isAppendTimestamp);
    }

    public static File generarArchivo(String nombreCarpeta, String nombreArchivo, String fileExt, boolean isAppendTimestamp) {
        String rootPath = new File(".").getAbsolutePath();
        // getAbsolutePath of "." ends in ".", so dropping the last character leaves the working
        // directory with a trailing separator.
        String rootDir = rootPath.substring(0, rootPath.length() - 1);
        File fileToPrint = new File(rootDir + "/" + NOMBRE_CARPETA_BASE + "/" + nombreCarpeta + "/");
        fileToPrint.mkdirs();
        File file = null;
        if (NOMBRE_ARCHIVO_BASE != null) {
            if (isAppendTimestamp) {
                // The timestamp goes on before the prefix and extension, so "factura" and
                // "factura.pdf" both become "BASE-factura_<millis>.pdf".
                if (nombreArchivo != null && nombreArchivo.endsWith("." + fileExt)) {
                    nombreArchivo = nombreArchivo.substring(0, nombreArchivo.length() - fileExt.length() - 1);
                }
                nombreArchivo += "_" + System.currentTimeMillis();
            }
            String nombreFIX = NOMBRE_ARCHIVO_BASE + "-";
            if (nombreArchivo != null && !nombreArchivo.startsWith(nombreFIX)) {
                nombreArchivo = nombreFIX + nombreArchivo;
            }
            if (!nombreArchivo.endsWith(fileExt)) {
                nombreArchivo += ("." + fileExt);
            }
            file = new File(fileToPrint, nombreArchivo);
        }
        return file;
    }

    public static File generarArchivoToRoot(String nombreArchivo) {
        String rootPath = new File(".").getAbsolutePath();
        String rootDir = rootPath.substring(0, rootPath.length() - 1);
        File fileToPrint = new File(rootDir);
        fileToPrint.mkdirs();
        File file = new File(fileToPrint, nombreArchivo);
        return file;
    }

    public static String obtenerFileExtensionFromFile(File file) {
        return file != null ? obtenerFileExtensionFromFileName(file.getName()) : "";
    }

    /**
     * Takes the text after the last dot, so "a.b.pdf" gives "pdf". No dot, or only a leading dot
     * as in ".pdf", gives an empty string, which generarArchivo replaces with pdf.
     */
    public static String obtenerFileExtensionFromFileName(String fileNameStr) {
        String result = "";
        if (fileNameStr != null) {
            int lastIndexExt = fileNameStr.lastIndexOf('.');
            result = (lastIndexExt > 0 ? fileNameStr.substring((lastIndexExt + 1)) : "");
        }
        return result;
    }
}
