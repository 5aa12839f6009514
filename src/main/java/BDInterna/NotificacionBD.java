package BDInterna;

import entidad.Notificacion;

import java.io.File;
import java.util.ArrayList;

/**
 * Local store of the notifications received.
 */
public class NotificacionBD {

    private static final String ARCHIVO = "notificaciones.dat";

    /**
     * Returns null when the file is absent or can't be read.
     */
    public static ArrayList<Notificacion> leerArchivo(File directorio) {
        return (ArrayList<Notificacion>) ArchivoSerializado.leer(directorio, ARCHIVO);
    }

    public static void grabarArchivo(File directorio, ArrayList<Notificacion> datos) {
        ArchivoSerializado.grabar(directorio, ARCHIVO, datos);
    }
}
