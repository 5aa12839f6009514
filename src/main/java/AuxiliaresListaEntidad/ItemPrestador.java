/*
 * Holds the texts one provider row shows, its id and the Prestador behind it; with no factory
 * here, callers build the name, specialty and insurer texts before calling the constructor.
 */
package AuxiliaresListaEntidad;

import entidad.Prestador;

/**
 * One row of a provider list: name, specialties and the insurer attended.
 */
public class ItemPrestador {

    private int id;
    private String prestador;
    private String especialidad;
    private Prestador pres;
    private String mutualNom;

    /**
     * The Prestador goes fourth and the insurer name last, so it sits between two String arguments
     * on each side.
     */
    public ItemPrestador(int id, String prestador, String especialidad, Prestador pres, String mutualNom) {
        this.id = id;
        this.prestador = prestador;
        this.especialidad = especialidad;
        this.pres = pres;
        this.mutualNom = mutualNom;
    }

    public int getId() {
        return id;
    }

    public String getPrestador() {
        return prestador;
    }

    public String getEspecialidad() {
        return especialidad;
    }

    public Prestador getPres() {
        return pres;
    }

    public String getMutualNom() {
        return mutualNom;
    }

}
