/*
 * Loads a patient's clinical history evolutions, turns them into list items and filters them by
 * title. The two fetch methods print exceptions and return null, while agregar and modificar let
 * exceptions reach the caller. listadoAItemEvolucionHistoriaClinica can first sort newest first
 * through ordenar, then wraps each non-null entry with ItemEvolucionHistoriaClinica.
 */
package negocio;

import AuxiliaresListaEntidad.ItemEvolucionHistoriaClinica;

import entidad.EvolucionHistoriaClinica;
import entidad.Persona;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import persistencia.EvolucionHistoriaClinicaDAL;

import utils.SearchUtils;

public class EvolucionHistoriaClinicaBLL {

    /**
     * Gives null rather than an empty list on failure, so callers must check before iterating.
     */
    public static ArrayList<EvolucionHistoriaClinica> traer(Persona persona, int pacienteId) {
        try {
            return EvolucionHistoriaClinicaDAL.traer(persona, pacienteId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same contract as traer: null on any exception.
     */
    public static EvolucionHistoriaClinica traerEvolucionHistoriaClinica(Persona persona, int id) {
        try {
            return EvolucionHistoriaClinicaDAL.traerEvolucionHistoriaClinica(persona, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean agregar(Persona persona, EvolucionHistoriaClinica evolucionHistoriaClinica) throws Exception {
        return EvolucionHistoriaClinicaDAL.agregar(persona, evolucionHistoriaClinica);
    }

    public static boolean modificar(Persona persona, EvolucionHistoriaClinica evolucionHistoriaClinica) throws Exception {
        return EvolucionHistoriaClinicaDAL.modificar(persona, evolucionHistoriaClinica);
    }


    /**
     * A null list yields an empty result; ordenar on null throws inside Collections.sort but its
     * catch swallows that. Null elements are skipped rather than wrapped.
     */
    public static ArrayList<ItemEvolucionHistoriaClinica> listadoAItemEvolucionHistoriaClinica(ArrayList<EvolucionHistoriaClinica> list, boolean ordenar) {
        if (ordenar) {
            list = ordenar(list);
        }
        ArrayList<ItemEvolucionHistoriaClinica> itemList = new ArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list != null && list.get(i) != null) {
                    itemList.add(ItemEvolucionHistoriaClinica.createItemEvolucionHistoriaClinica(list.get(i)));
                }
            }
        }

        return itemList;
    }

    /**
     * Sorts the given list in place and returns that same list. Any exception, such as a null
     * list, a null element or a null date, is swallowed silently.
     */
    public static ArrayList<EvolucionHistoriaClinica> ordenar(ArrayList<EvolucionHistoriaClinica> list) {
        try {
            Collections.sort(list, new Comparator<EvolucionHistoriaClinica>() {
                @Override
                public int compare(EvolucionHistoriaClinica obj1, EvolucionHistoriaClinica obj2) {
                    // Arguments are reversed so a later date sorts ahead of an earlier one.
                    return obj2.getDateFecha().compareTo(obj1.getDateFecha());
                }
            });
        } catch (Exception e) {
        }
        return list;
    }

    public static ArrayList<EvolucionHistoriaClinica> filtrar(ArrayList<EvolucionHistoriaClinica> list, String texto) {
        // Filters by getTitulo, which is named by string.
        return (ArrayList<EvolucionHistoriaClinica>) SearchUtils.buscarFiltrado(list, texto, "getTitulo");
    }

}
