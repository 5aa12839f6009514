package BDInterna;

import entidad.Turno;

import java.io.File;
import java.util.ArrayList;

/**
 * Local store of the user's turnos.
 */
public class TurnoBD {

    private static final String ARCHIVO = "turnos.dat";

    /**
     * Returns null when the file is absent or can't be read.
     */
    public static ArrayList<Turno> leerArchivo(File directorio) {
        return (ArrayList<Turno>) ArchivoSerializado.leer(directorio, ARCHIVO);
    }

    public static void grabarArchivo(File directorio, ArrayList<Turno> datos) {
        ArchivoSerializado.grabar(directorio, ARCHIVO, datos);
    }
}
