package entidad;

import java.io.Serializable;

/**
 * Study that can be booked at a sucursal.
 */
public class Estudio implements Serializable {

    private int codigo;
    /**
     * Code of the study in the client's own system, sent as estudioIdExterno.
     */
    private int codigoExterno;
    private String nombre;
    /**
     * Name of the patient's mutual when the study is covered by it; null or empty otherwise.
     */
    private String mutualNom;

    public Estudio() {
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public int getCodigoExterno() {
        return codigoExterno;
    }

    public void setCodigoExterno(int codigoExterno) {
        this.codigoExterno = codigoExterno;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getMutualNom() {
        return mutualNom;
    }

    public void setMutualNom(String mutualNom) {
        this.mutualNom = mutualNom;
    }
}
