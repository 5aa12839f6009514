/*
 * Passes the request for every mutual of a branch to MutualDAL, and filters a loaded list in
 * memory by the method named "getNombre" through SearchUtils.
 */
package negocio;

import entidad.Mutual;
import entidad.Persona;
import entidad.Sucursal;

import java.util.ArrayList;

import persistencia.MutualDAL;

import utils.SearchUtils;

public class MutualBLL {

    public static ArrayList<Mutual> traerTodas(Persona persona, int sucursalId) {
        return MutualDAL.traerTodas(persona, sucursalId);
    }

    public static ArrayList<Mutual> filtrar(ArrayList<Mutual> list, String texto) {
        return (ArrayList<Mutual>) SearchUtils.buscarFiltrado(list, texto, "getNombre");
    }

}
