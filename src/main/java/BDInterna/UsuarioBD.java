package BDInterna;

import entidad.Persona;

import java.io.File;

/**
 * Local store of the logged-in user; a Persona without usr means no session.
 */
public class UsuarioBD {

    private static final String ARCHIVO = "usuario.dat";

    /**
     * Returns null when the file is absent or can't be read.
     */
    public static Persona leerArchivo(File directorio) {
        return (Persona) ArchivoSerializado.leer(directorio, ARCHIVO);
    }

    public static void grabarArchivo(File directorio, Persona datos) {
        ArchivoSerializado.grabar(directorio, ARCHIVO, datos);
    }
}
