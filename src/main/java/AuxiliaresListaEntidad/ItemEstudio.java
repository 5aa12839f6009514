package AuxiliaresListaEntidad;

import entidad.Estudio;

/**
 * One row of a study list: the study name and the insurer it is attended for.
 */
public class ItemEstudio {

    private int id;
    private String estudio;
    private String mutualNom;
    private Estudio est;

    public ItemEstudio(int id, String estudio, String mutualNom, Estudio est) {
        this.id = id;
        this.estudio = estudio;
        this.mutualNom = mutualNom;
        this.est = est;
    }

    public int getId() {
        return id;
    }

    public String getEstudio() {
        return estudio;
    }

    public String getMutualNom() {
        return mutualNom;
    }

    public Estudio getEst() {
        return est;
    }

}
