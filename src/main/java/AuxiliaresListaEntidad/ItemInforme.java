package AuxiliaresListaEntidad;

import entidad.Informe;

/**
 * One row of a report list. The report carries no branch, so the clinic name is the name of its
 * cliente ("" when there is none).
 */
public class ItemInforme {

    private int id;
    private String nombreClinica;
    private String numeroInforme;
    private String fecha;
    private Informe informe;

    public ItemInforme(int id, String nombreClinica, String numeroInforme, String fecha, Informe informe) {
        this.id = id;
        this.nombreClinica = nombreClinica;
        this.numeroInforme = numeroInforme;
        this.fecha = fecha;
        this.informe = informe;
    }

    public static ItemInforme createItemInforme(Informe informe) {
        String nombre = informe.getCliente() != null ? informe.getCliente().getNombre() : "";
        return new ItemInforme(informe.getCodigo(), nombre, informe.getNumeroInforme(), informe.obtenerFechaFormateada(), informe);
    }

    public int getId() {
        return id;
    }

    public String getNombreClinica() {
        return nombreClinica;
    }

    public String getNumeroInforme() {
        return numeroInforme;
    }

    public String getFecha() {
        return fecha;
    }

    public Informe getInforme() {
        return informe;
    }

}
