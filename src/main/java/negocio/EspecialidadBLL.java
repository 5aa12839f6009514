/*
 * Fetches especialidades from EspecialidadDAL and converts them into ItemEspecialidad entries for
 * display, optionally sorting them by name first.
 */
package negocio;

import AuxiliaresListaEntidad.ItemEspecialidad;

import entidad.Especialidad;
import entidad.Persona;
import entidad.TipoPrestador;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import persistencia.EspecialidadDAL;

public class EspecialidadBLL {

    public static ArrayList<Especialidad> traer(Persona persona, int sucursalId, int daTurno, boolean esVideoConsulta, TipoPrestador tipoPrestador) {
        // All filters pass unchanged to EspecialidadDAL.traer.
        return EspecialidadDAL.traer(persona, sucursalId, daTurno, esVideoConsulta, tipoPrestador);
    }

    public static ArrayList<ItemEspecialidad> listadoAItemEspecialidad(ArrayList<Especialidad> list, boolean ordenar) {
        // Collections.sort works in place, so ordering also reorders the caller's list object.
        if (ordenar) {
            list = ordenar(list);
        }
        ArrayList<ItemEspecialidad> itemList = new ArrayList<>();

        // A null list gives an empty result. Null entries are skipped, so [A, null, B] yields two
        // items.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    itemList.add(ItemEspecialidad.createItemEspecialidad(list.get(i)));
                }
            }
        }

        return itemList;
    }

    /**
     * Ascending by name, ignoring case. Exceptions from a null list, entry or name are swallowed,
     * and the list is returned as it stands.
     */
    public static ArrayList<Especialidad> ordenar(ArrayList<Especialidad> list) {
        try {
            Collections.sort(list, new Comparator<Especialidad>() {
                @Override
                public int compare(Especialidad obj1, Especialidad obj2) {
                    // Case is ignored, so "alergia" sorts before "Bioquimica".
                    return obj1.getNombre().compareToIgnoreCase(obj2.getNombre());
                }
            });
        } catch (Exception e) {
        }
        return list;
    }

}
