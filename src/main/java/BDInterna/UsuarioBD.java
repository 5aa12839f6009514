package BDInterna;

import entidad.Persona;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Local store of the logged-in user; a Persona without usr means no session.
 */
public class UsuarioBD {

    private static final String ARCHIVO = "usuario.dat";

    /**
     * Returns null when the file is absent or can't be read.
     */
    public static Persona leerArchivo(File directorio) {
        File archivo = new File(directorio, ARCHIVO);
        if (!archivo.exists()) {
            return null;
        }
        try {
            ObjectInputStream entrada = new ObjectInputStream(new FileInputStream(archivo));
            try {
                return (Persona) entrada.readObject();
            } finally {
                entrada.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void grabarArchivo(File directorio, Persona datos) {
        try {
            ObjectOutputStream salida = new ObjectOutputStream(new FileOutputStream(new File(directorio, ARCHIVO)));
            try {
                salida.writeObject(datos);
            } finally {
                salida.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
