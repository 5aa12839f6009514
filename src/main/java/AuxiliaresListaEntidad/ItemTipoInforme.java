/*
 * Mutable row for a report type, built empty and filled through the setters; until set, codigo is
 * 0 and nombre and tipoInforme are null. ItemTipoInformeAdapter uses codigo as the row id and
 * shows nombre.
 */
package AuxiliaresListaEntidad;

import entidad.TipoInforme;

/**
 * One row of a report-type list, for example "Eco (3)".
 */
public class ItemTipoInforme {

    private int codigo;
    private String nombre;
    private TipoInforme tipoInforme;

    public ItemTipoInforme() {
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public TipoInforme getTipoInforme() {
        return tipoInforme;
    }

    public void setTipoInforme(TipoInforme tipoInforme) {
        this.tipoInforme = tipoInforme;
    }

}
