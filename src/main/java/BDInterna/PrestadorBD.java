package BDInterna;

import entidad.Prestador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Local store of the prestadores.
 */
public class PrestadorBD {

    private static final String ARCHIVO = "prestadores.dat";

    public static void grabarArchivo(File directorio, ArrayList<Prestador> datos) {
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
