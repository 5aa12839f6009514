/*
 * Reads notifications through NotificacionDAL, turns them into list items sorted newest first by
 * send date, and filters them by the method named "getAsunto". ordenar sorts in place and swallows
 * failures such as null dates, and listadoAItemNotificacion skips null entries and returns an
 * empty list for null input.
 */
package negocio;

import AuxiliaresListaEntidad.ItemNotificacion;

import entidad.Notificacion;
import entidad.Persona;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import persistencia.NotificacionDAL;

import utils.SearchUtils;

public class NotificacionBLL {

    public static ArrayList<Notificacion> traerNotificacionesPaciente(Persona persona) {
        return NotificacionDAL.traerNotificacionesPaciente(persona);
    }

    /**
     * Hands the already loaded notifications to NotificacionDAL together with the person; what
     * comes back is decided there.
     */
    public static ArrayList<Notificacion> traerNotificacionesFiltrado(Persona persona, ArrayList<Notificacion> notificaciones) {
        return NotificacionDAL.traerNotificacionesFiltrado(persona, notificaciones);
    }

    public static ArrayList<ItemNotificacion> listadoAItemNotificacion(ArrayList<Notificacion> list, boolean ordenar) {
        ArrayList<ItemNotificacion> itemList = new ArrayList<>();
        if (ordenar) {
            list = ordenar(list);
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list != null && list.get(i) != null) {
                    itemList.add(ItemNotificacion.createItemNotificacion(list.get(i)));
                }
            }
        }

        return itemList;
    }

    public static ArrayList<Notificacion> ordenar(ArrayList<Notificacion> list) {
        try {
            Collections.sort(list, new Comparator<Notificacion>() {
                @Override
                public int compare(Notificacion obj1, Notificacion obj2) {
                    // Reversed arguments put the latest send date first.
                    return obj2.getFechaEnvio().compareTo(obj1.getFechaEnvio());
                }
            });
        } catch (Exception e) {
        }
        return list;
    }

    public static ArrayList<Notificacion> filtrar(ArrayList<Notificacion> list, String texto) {
        return (ArrayList<Notificacion>) SearchUtils.buscarFiltrado(list, texto, "getAsunto");
    }
}
