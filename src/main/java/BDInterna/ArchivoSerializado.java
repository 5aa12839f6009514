package BDInterna;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One object kept in one file of the app's directory, with Java serialisation; what the local stores share.
 */
class ArchivoSerializado {

    /**
     * Returns null when the file is absent or can't be read.
     */
    static Object leer(File directorio, String nombreArchivo) {
        File archivo = new File(directorio, nombreArchivo);
        if (!archivo.exists()) {
            return null;
        }
        try {
            ObjectInputStream entrada = new ObjectInputStream(new FileInputStream(archivo));
            try {
                return entrada.readObject();
            } finally {
                entrada.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void grabar(File directorio, String nombreArchivo, Object datos) {
        try {
            ObjectOutputStream salida = new ObjectOutputStream(new FileOutputStream(new File(directorio, nombreArchivo)));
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
