package BDInterna;

import entidad.Sucursal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Local store of the clinics, for use without connection.
 */
public class SucursalBD {

    private static final String ARCHIVO = "sucursales.dat";

    /**
     * Returns null when the file is absent or can't be read.
     */
    public static ArrayList<Sucursal> leerArchivo(File directorio) {
        File archivo = new File(directorio, ARCHIVO);
        if (!archivo.exists()) {
            return null;
        }
        try {
            ObjectInputStream entrada = new ObjectInputStream(new FileInputStream(archivo));
            try {
                return (ArrayList<Sucursal>) entrada.readObject();
            } finally {
                entrada.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void grabarArchivo(File directorio, ArrayList<Sucursal> datos) {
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
