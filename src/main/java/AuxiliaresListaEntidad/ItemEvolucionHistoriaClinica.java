/*
 * Holds the texts one clinical-history evolution shows in a list, already turned into strings,
 * next to the EvolucionHistoriaClinica they come from, so a chosen row gives back the entity.
 */
package AuxiliaresListaEntidad;

import entidad.EvolucionHistoriaClinica;

/**
 * One row of a clinical-history list: title, prestador and date of an evolution.
 */
public class ItemEvolucionHistoriaClinica {

    private int id;
    private String titulo;
    private String nombrePrestador;
    private String fecha;
    private EvolucionHistoriaClinica evolucionHistoriaClinica;

    public ItemEvolucionHistoriaClinica(int id, String titulo, String nombrePrestador, String fecha, EvolucionHistoriaClinica evolucionHistoriaClinica) {
        this.id = id;
        this.titulo = titulo;
        this.nombrePrestador = nombrePrestador;
        this.fecha = fecha;
        this.evolucionHistoriaClinica = evolucionHistoriaClinica;
    }

    /**
     * Takes id from getCodigo, the prestador text from nombrePrestador() and the date from
     * obtenerFechaFormateada, so the date is formatted once here and the row only stores text;
     * evolucion must not be null.
     */
    public static ItemEvolucionHistoriaClinica createItemEvolucionHistoriaClinica(EvolucionHistoriaClinica evolucion) {
        return new ItemEvolucionHistoriaClinica(evolucion.getCodigo(), evolucion.getTitulo(), evolucion.nombrePrestador(), evolucion.obtenerFechaFormateada(), evolucion);
    }

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getNombrePrestador() {
        return nombrePrestador;
    }

    public String getFecha() {
        return fecha;
    }

    public EvolucionHistoriaClinica getEvolucionHistoriaClinica() {
        return evolucionHistoriaClinica;
    }

}
