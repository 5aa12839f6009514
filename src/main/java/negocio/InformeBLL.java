/*
 * Reads a patient's reports through InformeDAL, converts them to list items, optionally sorted
 * newest first by report date, and filters them by the method named "getNumeroInforme". ordenar
 * sorts in place and swallows any failure, such as a null date, so listadoAItemInforme still
 * builds items from whatever order the list then has.
 */
package negocio;

import AuxiliaresListaEntidad.ItemInforme;

import entidad.Informe;
import entidad.Paciente;
import entidad.Persona;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import persistencia.InformeDAL;

import utils.SearchUtils;

public class InformeBLL {

    public static ArrayList<Informe> traer(Persona persona, Paciente paciente) {
        return InformeDAL.traer(persona, paciente);
    }

    public static Informe traerInforme(Persona persona, int informeId) {
        return InformeDAL.traerInforme(persona, informeId);
    }

    public static Informe modificar(Persona persona, Informe informe) throws Exception {
        return InformeDAL.modificar(persona, informe);
    }

    /**
     * A null list gives an empty result; null entries are skipped.
     */
    public static ArrayList<ItemInforme> listadoAItemInforme(ArrayList<Informe> list, boolean ordenar) {
        ArrayList<ItemInforme> itemList = new ArrayList<>();
        if (ordenar) {
            list = ordenar(list);
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list != null && list.get(i) != null) {
                    itemList.add(ItemInforme.createItemInforme(list.get(i)));
                }
            }
        }

        return itemList;
    }

    public static ArrayList<Informe> ordenar(ArrayList<Informe> list) {
        try {
            Collections.sort(list, new Comparator<Informe>() {
                @Override
                public int compare(Informe obj1, Informe obj2) {
                    // Reversed arguments put the latest report date first.
                    return obj2.getFechaInforme().compareTo(obj1.getFechaInforme());
                }
            });
        } catch (Exception e) {
        }
        return list;
    }

    public static ArrayList<Informe> filtrar(ArrayList<Informe> list, String texto) {
        return (ArrayList<Informe>) SearchUtils.buscarFiltrado(list, texto, "getNumeroInforme");
    }

}
