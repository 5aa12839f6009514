package utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

/**
 * Clase utilitaria que permite realizar búsqueda de información representada por objetos en listas
 * 
 */
public class SearchUtils {
    /**
     * Método que retorna el conjunto de objetos dentro del rango de fecha determinado
     * @param lista Lista de objetos
     * @param fechaDesde Fecha desde
     * @param fechaHasta Fecha hasta
     * @param nombreFecha Nombre de la fecha
     * @return Retorna un conjunto de objetos
     */
    public static ArrayList<?> filtrarPorRangoFechas(ArrayList<?> lista, Date fechaDesde, Date fechaHasta,
                                                     String nombreFecha) {
        ArrayList listaFinal = new ArrayList();
        Date dHasta = fechaHasta;
        Date dDesde = fechaDesde;
        int agregar;
        for (int i = 0 ; i < lista.size() ; i++) {
            Date dFecha = null;
            if (lista.get(i) != null) {
                dFecha = (Date) GenericUtils.invocarMetodo(lista.get(i), nombreFecha);
            }
            if (dFecha != null) {
                // The item date and both bounds are reduced to the calendar day, so both ends are
                // inclusive. An item at 18:00 on the fechaHasta day still passes.
                dFecha = DateUtils.removeTimeFromDate(dFecha);
                if (dDesde != null) {
                    dDesde = DateUtils.removeTimeFromDate(dDesde);
                    // A day strictly before the start day is rejected. The start day itself
                    // passes.
                    if (dFecha.compareTo(dDesde) < 0)
                        agregar = 0;
                    else
                        agregar = 1;
                } else
                    agregar = 1;
                // The upper bound is checked after the lower one and can only clear agregar. A
                // null bound leaves that side open.
                if (dHasta != null) {
                    dHasta = DateUtils.removeTimeFromDate(dHasta);
                    if (dFecha.compareTo(dHasta) > 0)
                        agregar = 0;
                }
            } else {
                // Null elements and elements whose getter returns null are always kept, whatever
                // the bounds.
                agregar = 1;
            }
            if (agregar == 1) {
                listaFinal.add(lista.get(i));
            }
        }
        return listaFinal;
    }

    /**
     * Método que obtiene todos los campos de un objeto generando una concatenación de la representación de texto de cada uno de sus atributos
     * @param obj Objeto a convertir a texto
     * @param usarPrimitiveData Bandera que indica si se deben utilizar o no los datos primitivos al concatenar la información
     * @return Retorna un objeto String
     */
    public static String getTextoBusqueda(Object obj, boolean usarPrimitiveData) {
        StringBuilder textoBusqueda = new StringBuilder("");
        Method m = null;
        try {
            m = obj.getClass().getMethod("getNewRow");
        } catch (Exception e) {
            try {
                m = obj.getClass().getMethod("newRow");
            } catch (Exception e2) {
                try {
                    e2.printStackTrace();
                } catch (Exception e3) {
                    return textoBusqueda.toString();
                }
            }
        }
        try {
            // Only a public no-argument getNewRow or newRow returning Object[] yields text. If
            // neither exists, m stays null and invoke throws, as does any other return type.
            // Either way the catch leaves the text empty. A null obj also ends here with "".
            Object[] valores = (Object[]) m.invoke(obj);
            if (valores != null) {
                for (int i = 0 ; i <valores.length ; i++) {
                    if (usarPrimitiveData) {
                        // Each value is followed by one space, e.g. {"Ana", null, 5} gives "Ana  5
                        // ".
                        textoBusqueda.append(StringsUtils.obtenerTextoFromPrimitiveObject(valores[i], false)).append(" ");
                    } else {
                        textoBusqueda.append(StringsUtils.obtenerTextoFromObject(valores[i], false)).append(" ");
                    }
                }
            }
        } catch (Exception e) {
            // Si no se puede obtener la fila se retorna el texto acumulado
        }

        return textoBusqueda.toString();
    }

    /**
     * Método que obtiene la concatenación de la información devuelta por los métodos cuya información sea invocada utilizando reflexión, usualmente utilizado para la primitiveData
     * @param obj Objeto a ser analizado
     * @param nombreMetodo Nombre del método a invocar
     * @param usarPrimitiveData Si se debe utilizar o no la primitiveData
     * @return Retorna un objeto String
     */
    public static String getTextoBusqueda(Object obj, String nombreMetodo, boolean usarPrimitiveData) {
        StringBuilder textoBusqueda = new StringBuilder("");
        Method m = null;
        try {
            // nombreMetodo must name a public method with no parameters. If it does not, m stays
            // null and the text stays empty.
            m = obj.getClass().getMethod(nombreMetodo);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
                return textoBusqueda.toString();
            }
        }
        try {
            Object[] valores = (Object[]) m.invoke(obj);
            if (valores != null) {
                for (int i = 0 ; i <valores.length ; i++) {
                    if (usarPrimitiveData) {
                        textoBusqueda.append(StringsUtils.obtenerTextoFromPrimitiveObject(valores[i], false)).append(" ");
                    } else {
                        textoBusqueda.append(StringsUtils.obtenerTextoFromObject(valores[i], false)).append(" ");
                    }
                }
            }
        } catch (Exception e) {
            // El método no retorna un arreglo: se usa su valor directamente
            try {
                Object valor = m.invoke(obj);
                if (usarPrimitiveData) {
                    textoBusqueda.append(StringsUtils.obtenerTextoFromPrimitiveObject(valor, false));
                } else {
                    textoBusqueda.append(StringsUtils.obtenerTextoFromObject(valor, false));
                }
            } catch (Exception e2) {
                try {
                    e2.printStackTrace();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        return textoBusqueda.toString();
    }

    /**
     * Búsqueda filtrada
     * Divide el string para buscar cada palabra y volver a filtrar
     * @param data Conjunto de datos
     * @param textoFiltrado Texto por el cual filtrar
     * @return Retorna el conjunto de datos
     */
    public static ArrayList<?> buscarFiltradoSplitSpace(ArrayList<?> data, String textoFiltrado) {
        // Each word narrows the previous result, so every word must appear, in any order. "ana
        // perez" matches text containing "Perez Ana". Consecutive spaces give empty words, which
        // match everything. A null text throws.
        String[] arrayFiltrado = textoFiltrado.split(" ");
        if (arrayFiltrado != null) {
            for (int i = 0; i < arrayFiltrado.length; i++) {
                data = buscarFiltrado(data, arrayFiltrado[i]);
            }
        }
        return data;
    }

    /**
     * Método que permite filtrar en una lista un conjunto de objetos por un texto
     * @param lista Lista de objetos
     * @param textobuscar Texto
     * @return Retorna un ArrayList de objetos
     */
    public static ArrayList<?> buscarFiltrado(ArrayList<?> lista, String textobuscar) {
        ArrayList lf = new ArrayList();
        // A null text or list gives an empty list, not the input list.
        if (textobuscar != null && lista != null) {
            // Case is ignored by lowercasing both sides with the default locale.
            String t = textobuscar.toLowerCase();
            for (int i = 0 ; i < lista.size() ; i ++) {
                // The row is joined with spaces, so a match can span two values. The row {"Ana",
                // 5} gives "ana 5 ", which matches "a 5".
                String tr = getTextoBusqueda(lista.get(i), false);
                if (tr.toLowerCase().contains(t))
                    lf.add(lista.get(i));
            }
        }
        return lf;
    }

    /**
     * Método que permite filtrar en una lista un conjunto de objetos por un texto utilizando un método para obtener el texto
     * @param lista Lista de objetos
     * @param textobuscar Texto
     * @param metodoBusqueda Método que se utilizará para obtener el texto para ser analizado
     * @return Retorna un ArrayList
     */
    public static ArrayList<?> buscarFiltrado(ArrayList<?> lista, String textobuscar, String metodoBusqueda) {
        return buscarFiltrado(lista, textobuscar, metodoBusqueda, false, false);
    }

    /**
     * Método que permite filtrar en una lista un conjunto de objetos por un texto utilizando con las primitiveData
     * @param lista Lista de objetos
     * @param textobuscar Texto
     * @param metodoBusqueda Método que se utilizará para obtener el texto para ser analizado, usualmente se utiliza la primitive data
     * @return Retorna un ArrayList
     */
    public static ArrayList<?> buscarFiltradoPrimitiveData(ArrayList<?> lista, String textobuscar, String metodoBusqueda) {
        return buscarFiltrado(lista, textobuscar, metodoBusqueda, false, true);
    }

    /**
     * Método que filtra el contenido de una lista por un texto en particular
     * @param lista Lista de objetos
     * @param textobuscar Texto
     * @param metodoBusqueda Método utilizado para filtrar
     * @param invertirBusqueda Si es true, se busca el texto del objeto dentro del texto a buscar
     * @param usarPrimitiveData Si utilizar o no primitiveData
     * @return Retorna un ArrayList
     */
    public static ArrayList<?> buscarFiltrado(ArrayList<?> lista, String textobuscar, String metodoBusqueda, boolean invertirBusqueda, boolean usarPrimitiveData) {
        ArrayList lf = new ArrayList();
        // Unlike the two-argument overload, a null text or list throws here.
        String t = textobuscar.toLowerCase();
        for (int i = 0 ; i < lista.size() ; i ++) {
            String s = getTextoBusqueda(lista.get(i), metodoBusqueda, usarPrimitiveData);
            s = s.toLowerCase();
            if (invertirBusqueda == false) {
                if (s.contains(t)) {
                    lf.add(lista.get(i));
                }
            } else {
                // With inversion the element is kept when its own text lies inside the search
                // text, so an element whose text is empty is always kept. Array results end in a
                // space: for the search "juan perez", the single value "perez" matches but the row
                // {"perez"} gives "perez " and does not.
                if (t.contains(s)) {
                    lf.add(lista.get(i));
                }
            }
        }
        return lf;
    }

    /**
     * Método que filtra el conjunto de objetos en un intervalo de fechas utilizando como base la fecha en un campo particular
     * @param lista Lista de objetos
     * @param fechaDesde Fecha desde
     * @param fechaHasta Fecha hasta
     * @param nombreCampoFecha Nombre del campo que contiene una fecha
     * @return Conjunto de objetos filtrados por fecha desde, hasta, o entre un intervalo
     */
    public static ArrayList<?> buscarFiltradoIntervaloFechas(ArrayList<?> lista, Date fechaDesde, Date fechaHasta, String nombreCampoFecha) {
        ArrayList lfiltrada = new ArrayList();
        for (int i = 0 ; i < lista.size() ; i++) {
            // Unlike filtrarPorRangoFechas, the time of day is kept here. If fechaHasta is at
            // midnight, an item at 15:00 on that same day is excluded.
            Date f = (Date) GenericUtils.invocarMetodo(lista.get(i), nombreCampoFecha);
            int agregar;
            // Without bounds every element is kept, including those with a null date.
            if (fechaDesde != null || fechaHasta != null) {
                // With both bounds set, both ends are inclusive, compared to the millisecond.
                if (fechaDesde != null && fechaHasta != null && f != null) {
                    if (f.compareTo(fechaDesde) < 0 || f.compareTo(fechaHasta) > 0)
                        agregar = 0;
                    else
                        agregar = 1;
                } else {
                    // With only one bound, an element whose date is null is excluded, while with
                    // no bounds it is kept. This check covers the lower bound.
                    if (fechaDesde != null && f != null && f.compareTo(fechaDesde) >= 0) {
                        agregar = 1;
                    } else {
                        agregar = 0;
                    }
                    // This check covers the upper bound. It can only raise agregar to 1, never
                    // clear it.
                    if (fechaHasta != null && f != null && f.compareTo(fechaHasta) <= 0) {
                        agregar = 1;
                    }
                }
            } else {
                agregar = 1;
            }
            if (agregar == 1) {
                lfiltrada.add(lista.get(i));
            }
        }
        return lfiltrada;
    }
}
