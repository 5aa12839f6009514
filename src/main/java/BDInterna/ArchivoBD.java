package BDInterna;

import entidad.Archivo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Local store of the files.
 */
public class ArchivoBD {

    private static final String ARCHIVO = "archivos.dat";

    public static void grabarArchivo(File directorio, ArrayList<Archivo> datos) {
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
