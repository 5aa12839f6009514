/*
 * Loads appointments for patients, providers or clients through TurnosDAL and replaces each
 * appointment's branch with the full branch record before returning. cargarSucursalesATurnos does
 * that by loading every branch through SucursalBLL, indexing them by codigo and swapping each
 * matching branch in place. Reservation, state changes and appointment information pass straight
 * through to TurnosDAL. The remaining methods work on loaded lists: unique branch labels, sorting
 * by the value of mezclarFechaHora, conversion to ItemTurno and text filtering.
 */
package negocio;

import AuxiliaresListaEntidad.ItemTurno;

import bussines.Propiedades;

import entidad.Estudio;
import entidad.Paciente;
import entidad.Persona;
import entidad.Prestador;
import entidad.Sucursal;
import entidad.Turno;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import persistencia.TurnosDAL;

import utils.SearchUtils;

public class TurnosBLL {

    /**
     * Traigo los turnos del paciente, sin especificar paciente
     */
    public static ArrayList<Turno> traerTurnosPaciente(Persona persona) {
        // A null patient is passed down to TurnosDAL, which receives no specific patient.
        return cargarSucursalesATurnos(persona, TurnosDAL.traerTurnosPaciente(persona, null));
    }

    /**
     * Traigo los turnos del paciente especificado
     */
    public static ArrayList<Turno> traerTurnosPaciente(Persona persona, Paciente paciente) {
        return cargarSucursalesATurnos(persona, TurnosDAL.traerTurnosPaciente(persona, paciente));
    }

    public static ArrayList<Turno> traerTurnosPrestador(Persona persona, Date fecha) {
        return cargarSucursalesATurnos(persona, TurnosDAL.traerTurnosPrestador(persona, fecha));
    }

    /**
     * Traigo Turnos del cliente configurado en Propiedades
     */
    public static ArrayList<Turno> traerTurnos(Persona persona, Paciente paciente) {
        // The client comes from the static Propiedades.clienteId, so the result depends on that
        // shared setting.
        return cargarSucursalesATurnos(persona, TurnosDAL.traerTurnos(persona, paciente, Propiedades.clienteId));
    }

    /**
     * Traigo Turnos del cliente indicado
     */
    public static ArrayList<Turno> traerTurnos(Persona persona, Paciente paciente, int clienteId) {
        return cargarSucursalesATurnos(persona, TurnosDAL.traerTurnos(persona, paciente, clienteId));
    }

    public static ArrayList<Turno> traerTurnosVacios(Persona persona, Prestador prestador, Date fecha, Estudio estudio, Paciente paciente, boolean videoLlamada) {
        return cargarSucursalesATurnos(persona, TurnosDAL.traerTurnosVacios(persona, prestador, fecha, estudio, paciente, videoLlamada));
    }


    /**
     * Reserva un nuevo turno
     *
     * @param turno
     * @return Turno
     */
    public static Turno nuevoTurno(Persona persona, Turno turno, boolean returnable, int sucursalId, Estudio estudio, int estudioIdExterno, boolean videoLlamada, String mail, String celular) {
        return TurnosDAL.nuevoTurno(persona, turno, returnable, sucursalId, estudio, estudioIdExterno, videoLlamada, mail, celular);
    }


    /**
     * Hago update del estado del turno
     *
     * @param turno
     * @param intNuevoEstado
     * @return boolean
     */
    public static boolean modificarEstadoTurno(Persona persona, Turno turno, int intNuevoEstado, String motivoCancelacion) throws Exception {
        return TurnosDAL.modificarEstadoTurno(persona, turno, intNuevoEstado, motivoCancelacion);
    }


    public static String traerInformacionTurno(Persona persona, Turno turno) throws Exception {
        return TurnosDAL.traerInformacionTurno(persona, turno);
    }


    /**
     * Mutates and returns the same list. A null or empty list returns at once without loading
     * branches; appointments whose branch is null or whose code is not found keep their original
     * branch object.
     */
    private static ArrayList<Turno> cargarSucursalesATurnos(Persona persona, ArrayList<Turno> list) {

        if (list != null && list.size() > 0) {
            // soloRegistranPacientes is false so turnos at any branch still find their branch.
            // Coordinates are passed as 0.0.
            ArrayList<Sucursal> sucursales = SucursalBLL.traerSucursalesTodas(persona, false, 0.0D, 0.0D);
            HashMap<Integer, Sucursal> hashMap;
            // With no branches loaded, the appointments are returned unchanged.
            if (sucursales != null && sucursales.size() > 0) {
                hashMap = populateHashMapSucursales(sucursales);
                for (int i = 0; i < list.size(); ++i) {
                    // The map lookup by codigo replaces a per-appointment search through the
                    // branch list.
                    if (list.get(i).getSucursal() != null && hashMap.containsKey(list.get(i).getSucursal().getCodigo())) {
                        list.get(i).setSucursal(hashMap.get(list.get(i).getSucursal().getCodigo()));
                    }
                }
            }
        }


        return list;
    }

    /**
     * If two branches share a codigo, the later one in the list overwrites the earlier one.
     */
    private static HashMap<Integer, Sucursal> populateHashMapSucursales(ArrayList<Sucursal> sucursals) {
        HashMap<Integer, Sucursal> hashMap = new HashMap<>();

        for (int i = 0; i < sucursals.size(); ++i) {
            int key = sucursals.get(i).getCodigo();
            Sucursal value = sucursals.get(i);
            hashMap.put(key, value);
        }

        return hashMap;
    }


    /**
     * Collects nombreIcono for each appointment that has a branch, then removes repeats through a
     * LinkedHashSet, keeping first-seen order: labels A, B, A become A, B. A null list gives an
     * empty list.
     */
    public static ArrayList<String> getListaSucursales(ArrayList<Turno> list) {
        ArrayList<String> listaSucursales = new ArrayList<>();
        if (list != null) {
            // Agrego todas los nombres de las sucursales a la lista
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null && list.get(i).getSucursal() != null) {
                    listaSucursales.add(list.get(i).getSucursal().nombreIcono());
                }
            }
        }

        // Quito los repetidos
        Set<String> set = new LinkedHashSet<>();
        set.addAll(listaSucursales);
        listaSucursales.clear();
        listaSucursales.addAll(set);

        return listaSucursales;
    }

    /**
     * Sorting happens before wrapping, so the items follow the sorted order; a null list gives an
     * empty result and null entries are skipped.
     */
    public static ArrayList<ItemTurno> listadoAItemTurno(ArrayList<Turno> list, boolean ordenar, boolean ordenarInversa) {
        if (ordenar) {
            list = ordenar(list, ordenarInversa);
        }

        ArrayList<ItemTurno> itemList = new ArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list != null && list.get(i) != null) {
                    itemList.add(ItemTurno.createItemTurno(list.get(i)));
                }
            }
        }

        return itemList;
    }

    /**
     * Sorts in place by the value of mezclarFechaHora: latest first when ordenarInversa is false,
     * earliest first when it is true. Any exception during the sort is swallowed and the list is
     * returned as it stands.
     */
    public static ArrayList<Turno> ordenar(ArrayList<Turno> list, boolean ordenarInversa) {
        try {
            Collections.sort(list, new Comparator<Turno>() {
                @Override
                public int compare(Turno obj1, Turno obj2) {
                    if (!ordenarInversa) {
                        return obj2.mezclarFechaHora().compareTo(obj1.mezclarFechaHora());
                    }
                    return obj1.mezclarFechaHora().compareTo(obj2.mezclarFechaHora());
                }
            });
        } catch (Exception e) {
        }
        return list;
    }


    public static ArrayList<Turno> filtrar(ArrayList<Turno> list, String texto) {
        // Filters by the method named "textoAFiltrar", which SearchUtils receives as a string.
        return (ArrayList<Turno>) SearchUtils.buscarFiltrado(list, texto, "textoAFiltrar");
    }

}
