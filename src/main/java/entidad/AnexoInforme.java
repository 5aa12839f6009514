/*
 * Serializable holder for one annex: a description, the attached Archivo and its TipoAnexoInforme,
 * plus informeId and sucursalId kept as plain ids rather than object references. Getters and
 * setters read and write the fields directly with no checks.
 */
package entidad;

import java.io.Serializable;

public class AnexoInforme implements Serializable {

    private int codigo;
    private String descripcion;
    /**
     * Java serialization of this object writes the Archivo too, so a non-null value must itself be
     * serializable, which Archivo is.
     */
    private Archivo archivo;
    private TipoAnexoInforme tipoAnexoInforme;
    private int informeId;
    private int sucursalId;
    
    /**
     * Leaves ints at 0 and references null until setters fill them.
     */
    public AnexoInforme() {
    }

    public AnexoInforme(int codigo, String descripcion, Archivo archivo, TipoAnexoInforme tipoAnexoInforme, int informeId, int sucursalId) {
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.archivo = archivo;
        this.tipoAnexoInforme = tipoAnexoInforme;
        this.informeId = informeId;
        this.sucursalId = sucursalId;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Archivo getArchivo() {
        return archivo;
    }

    public void setArchivo(Archivo archivo) {
        this.archivo = archivo;
    }

    public TipoAnexoInforme getTipoAnexoInforme() {
        return tipoAnexoInforme;
    }

    public void setTipoAnexoInforme(TipoAnexoInforme tipoAnexoInforme) {
        this.tipoAnexoInforme = tipoAnexoInforme;
    }

    public int getInformeId() {
        return informeId;
    }

    public void setInformeId(int informeId) {
        this.informeId = informeId;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }

}
