/*
 * Passes study lookups by branch code and study group to EstudioDAL, and filters an already loaded
 * list in memory by the method named "getNombre" through SearchUtils.
 */
package negocio;

import entidad.Estudio;
import entidad.Persona;

import java.util.ArrayList;

import persistencia.EstudioDAL;

import utils.SearchUtils;

public class EstudioBLL {

    public static ArrayList<Estudio> traer(Persona persona, int sucursalCodigo, int grupoEstudioId) {
        return EstudioDAL.traer(persona, sucursalCodigo, grupoEstudioId);
    }


    public static ArrayList<Estudio> filtrar(ArrayList<Estudio> list, String texto) {
        return (ArrayList<Estudio>) SearchUtils.buscarFiltrado(list, texto, "getNombre");
    }


}
