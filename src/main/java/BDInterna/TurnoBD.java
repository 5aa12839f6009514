package BDInterna;

import entidad.Turno;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
        File archivo = new File(directorio, ARCHIVO);
        if (!archivo.exists()) {
            return null;
        }
        try {
            ObjectInputStream entrada = new ObjectInputStream(new FileInputStream(archivo));
            try {
                return (ArrayList<Turno>) entrada.readObject();
            } finally {
                entrada.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void grabarArchivo(File directorio, ArrayList<Turno> datos) {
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
