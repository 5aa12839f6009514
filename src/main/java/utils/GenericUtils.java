/*
 * Calls public methods by name through reflection, joins entity codes into a comma list, opens a
 * file with the desktop's default program and lists printer names. Reflection failures are printed
 * and come back as null rather than thrown.
 */
package utils;

import java.awt.Desktop;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class GenericUtils {

    public static Object invocarMetodo(Object objEntidad, String metodoALlamar){
        Object resultado = null;
        // Llamamos el método del objeto
        try {
            Class<?> cls = objEntidad.getClass();
            Method method = cls.getMethod(metodoALlamar);
            resultado = method.invoke(objEntidad);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultado;
    }


    public static Object invocarMetodo(Object objEntidad, String metodoALlamar, Object objAgregar) {
        Object resultado = null;
        // Llamamos el método del objeto con el parámetro
        try {
            Class<?> cls = objEntidad.getClass();
            // The parameter type is the argument's exact runtime class, so the target method must
            // declare that class, not a supertype or interface.
            Method method = cls.getMethod(metodoALlamar, objAgregar.getClass());
            resultado = method.invoke(objEntidad, objAgregar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultado;
    }

    public static String convertListToCodigosString(ArrayList<?> listado) {
        StringBuilder codigos = new StringBuilder("");
        if (listado != null) {
            int i = 0;
            while (i < listado.size()) {
                // invocar el método getCodigo()
                int codigo = (Integer) invocarMetodo(listado.get(i), "getCodigo");
                codigos.append(codigo + ",");
                i++;
            }
        }
        return codigos.toString();
    }
    
    public static void abrirArchivo(File file){
        try {
            // abre el archivo con el programa default
            Desktop.getDesktop().open(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static ArrayList<String> obtenerListaImpresoras() {
        ArrayList<String> impresoras = new ArrayList<String>();
        // Only print services that accept Printable content are listed.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
        for (PrintService printService : services) {
            impresoras.add(printService.getName());
        }
        return impresoras;
    }
    
}
