/*
 * Holds process-wide static settings and a small store of timestamps kept in .properties files.
 * The settings are a client id, a filter flag, a system id and three web-service base URLs, each
 * URL read from a JVM system property with a default. Dates are saved as epoch-millisecond strings
 * in one of three files, informes, iconoClinica or iconoInformes, inside a directory the caller
 * passes in, and are parsed back into Date. Failures are printed and returned as false or null
 * rather than thrown.
 */
package bussines;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Date;
import java.util.Properties;

public class Propiedades {
    /**
     * These are public mutable statics shared by the whole process. Their values start at -1, 0
     * and -1, and nothing in this class reassigns them.
     */
    public static int clienteId=-1;
    public static int filtrarPorPrestador=0;
    public static int sistema=-1;
    /**
     * Each of the three URLs is read once, when the class loads, and falls back to the default
     * when the system property is unset. The setters below can replace it at runtime.
     */
    private static String urlConexionWSSms =System.getProperty("misturnos.urlConexionWSSms", "https://servidor-uno.example/WebServices/WebServiceSmsMasivo/");
    private static String urlConexionWSTurnero =System.getProperty("misturnos.urlConexionWSTurnero", "https://servidor-dos.example/WebServices/WebServiceMisTurnosMovil/");
    private static String urlConexionWSTurneroAntiguo = System.getProperty("misturnos.urlConexionWSTurneroAntiguo", "https://servidor-uno.example/WebServices/WebServiceTurnosAplicacion/");

    /**
     * The prefix ends in "id=", so a file identifier can be appended to it directly.
     */
    public final static String urlDescargaGoogleDrive = System.getProperty("misturnos.urlGoogleDrive", "https://drive.google.com/") + "uc?export=download&confirm=no_antivirus&id=";



    /**
     * Creates the file if it is missing and loads it. If the key already exists, the whole file is
     * rewritten through Properties.store. Otherwise a "key = valor" line is appended. Any
     * exception after file creation makes the method return false.
     */
    private static boolean addPropiedad(File archivoPath, String  nombreArchivo,String key, String valor){
        boolean ret = true;
        try {
            FileInputStream fin;
            Properties propiedades = new Properties();
            File file = new File(archivoPath,nombreArchivo+".properties");
            try {
                // If creation fails, the error is only printed. Opening the stream below then
                // throws, and the method returns false.
                if(!file.exists()){
                    file.createNewFile();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            fin = new FileInputStream(file);

            propiedades.load(fin);
            fin.close();

            if(propiedades.containsKey(key)){
                propiedades.setProperty(key,valor);
                // store rewrites every entry, and try-with-resources closes the writer.
                try (FileWriter salida = new FileWriter(file)) { propiedades.store(salida, null); }
            }else{
                // Append mode leaves existing entries untouched. The value is written raw, without
                // the escaping that store applies.
                BufferedWriter output = new BufferedWriter(new FileWriter(file, true));
                output.write("\n"+key+" = "+valor);

                output.close();
            }
        }catch (Exception e){
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null when the file does not exist, because the FileNotFoundException is caught, and
     * also when the key is absent.
     */
    private static String getPropiedad(File archivoPath, String  nombreArchivo,String key){
        String ret = null;
        try{
            Properties propiedades = new Properties();
            File file = new File(archivoPath,nombreArchivo+".properties");
            FileInputStream fin = new FileInputStream(file);
            propiedades.load(fin);
            ret = propiedades.getProperty(key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }


    public static boolean addFechaInforme(File archivoPath,String key, Date datePropiedad ){
        boolean ret = false;
        try {
            // The date is saved as milliseconds since the epoch, so a Date of 1000 ms is stored as
            // "1000". A null date throws inside this try, and the method returns false.
            ret = addPropiedad(archivoPath,"informes",key,""+datePropiedad.getTime());

         }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    public static Date getFechaInforme(File archivoPath,String key){
        Date ret = null;
        try{
            String s = getPropiedad(archivoPath,"informes",key);
            if(s!=null){
                // A value that is not a number throws NumberFormatException, which is caught, so
                // the method returns null.
                ret = new Date(Long.parseLong(s));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean addFechaIconoClinica(File archivoPath,String key, Date datePropiedad ){
        boolean ret = false;
        try {
            // This uses the same scheme as informes but a different file, so the same key in
            // different files holds independent dates.
            ret = addPropiedad(archivoPath,"iconoClinica",key,""+datePropiedad.getTime());

        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    public static Date getFechaIconoClinica(File archivoPath,String key){
        Date ret = null;
        try{
            String s = getPropiedad(archivoPath,"iconoClinica",key);
            if(s!=null){
                ret = new Date(Long.parseLong(s));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean addFechaIconoInforme(File archivoPath,String key, Date datePropiedad ){
        boolean ret = false;
        try {
            ret = addPropiedad(archivoPath,"iconoInformes",key,""+datePropiedad.getTime());

        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    public static Date getFechaIconoInforme(File archivoPath,String key){
        Date ret = null;
        try{
            String s = getPropiedad(archivoPath,"iconoInformes",key);
            if(s!=null){
                ret = new Date(Long.parseLong(s));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }



    public static String getUrlConexionWSTurnero() {
        return urlConexionWSTurnero;
    }

    /**
     * Each setter changes the URL for every later reader in the process. The change is not
     * persisted.
     */
    public static void setUrlConexionWSTurnero(String urlConexionWSTurnero) {
        Propiedades.urlConexionWSTurnero = urlConexionWSTurnero;
    }

    public static String getUrlConexionWSTurneroAntiguo() {
        return urlConexionWSTurneroAntiguo;
    }

    public static void setUrlConexionWSTurneroAntiguo(String urlConexionWSTurneroAntiguo) {
        Propiedades.urlConexionWSTurneroAntiguo = urlConexionWSTurneroAntiguo;
    }

    public static String getUrlConexionWSSms() {
        return urlConexionWSSms;
    }

    public static void setUrlConexionWSSms(String urlConexionWSSms) {
        Propiedades.urlConexionWSSms = urlConexionWSSms;
    }
}
