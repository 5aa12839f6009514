/*
 * Writes a list of Archivo to archivos.dat in the given directory, replacing the file;
 * ArchivoSerializado prints any write error instead of raising it.
 */
package BDInterna;

import entidad.Archivo;

import java.io.File;
import java.util.ArrayList;

/**
 * Local store of the files.
 */
public class ArchivoBD {

    private static final String ARCHIVO = "archivos.dat";

    public static void grabarArchivo(File directorio, ArrayList<Archivo> datos) {
        ArchivoSerializado.grabar(directorio, ARCHIVO, datos);
    }
}
