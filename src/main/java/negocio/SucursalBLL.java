/*
 * Passes branch queries to SucursalDAL, forwarding the flags and the caller's latitude and
 * longitude unchanged, and works on loaded lists in memory. listadoAItemSucursal optionally sorts
 * by name through ordenar and wraps each non-null branch with ItemSucursal; filtrar matches text
 * through the method named "getNombre". TurnosBLL relies on traerSucursalesTodas to fill the
 * branch data of its appointments.
 */
package negocio;

import AuxiliaresListaEntidad.ItemSucursal;

import entidad.Persona;
import entidad.Sucursal;
import entidad.Usuario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import persistencia.SucursalDAL;

import utils.SearchUtils;

public class SucursalBLL {

    public static Sucursal traerSucursal(Usuario usuario, int sucursalId, int clienteId) {
        return SucursalDAL.traerSucursal(usuario, sucursalId, clienteId);
    }

    public static ArrayList<Sucursal> traerSucursalesPaciente(Persona persona, int filtrarPorEstudio, boolean turnoVideoLlamada, double latitud, double longitud) {
        return SucursalDAL.traerSucursalesPaciente(persona, filtrarPorEstudio, turnoVideoLlamada, latitud, longitud);
    }

    public static ArrayList<Sucursal> traerSucursalesPacienteTodas(Persona persona, boolean agendaMovilDaTurno, boolean soloRegistranPacientes, double latitud, double longitud) {
        return SucursalDAL.traerSucursalesPacienteTodas(persona, agendaMovilDaTurno, soloRegistranPacientes, latitud, longitud);
    }

    public static ArrayList<Sucursal> traerSucursalesTodas(Persona persona, boolean soloRegistranPacientes, double latitud, double longitud) {
        return SucursalDAL.traerSucursalesTodas(persona, soloRegistranPacientes, latitud, longitud);
    }

    /**
     * A null list yields an empty result and null branches are skipped.
     */
    public static ArrayList<ItemSucursal> listadoAItemSucursal(ArrayList<Sucursal> list, boolean ordenar) {
        if (ordenar) {
            list = ordenar(list);
        }
        ArrayList<ItemSucursal> itemList = new ArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list != null && list.get(i) != null) {
                    itemList.add(ItemSucursal.createItemSucursal(list.get(i)));
                }
            }
        }

        return itemList;
    }

    /**
     * Sorts in place, alphabetically by name ignoring case, so "norte" comes before "Sur". A null
     * name or null list throws inside the sort and is swallowed, and the list is returned.
     */
    public static ArrayList<Sucursal> ordenar(ArrayList<Sucursal> list) {
        try {
            Collections.sort(list, new Comparator<Sucursal>() {
                @Override
                public int compare(Sucursal obj1, Sucursal obj2) {
                    return obj1.getNombre().compareToIgnoreCase(obj2.getNombre());
                }
            });
        } catch (Exception e) {
        }
        return list;
    }

    public static ArrayList<Sucursal> filtrar(ArrayList<Sucursal> list, String texto) {
        return (ArrayList<Sucursal>) SearchUtils.buscarFiltrado(list, texto, "getNombre");
    }

}
