/*
 * Writes a list of Prestador to prestadores.dat in the given directory, replacing the file;
 * ArchivoSerializado prints any write error instead of raising it.
 */
package BDInterna;

import entidad.Prestador;

import java.io.File;
import java.util.ArrayList;

/**
 * Local store of the prestadores.
 */
public class PrestadorBD {

    private static final String ARCHIVO = "prestadores.dat";

    public static void grabarArchivo(File directorio, ArrayList<Prestador> datos) {
        ArchivoSerializado.grabar(directorio, ARCHIVO, datos);
    }
}
