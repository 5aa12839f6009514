package BDInterna;

import entidad.Sucursal;

import java.io.File;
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
        return (ArrayList<Sucursal>) ArchivoSerializado.leer(directorio, ARCHIVO);
    }

    public static void grabarArchivo(File directorio, ArrayList<Sucursal> datos) {
        ArchivoSerializado.grabar(directorio, ARCHIVO, datos);
    }
}
