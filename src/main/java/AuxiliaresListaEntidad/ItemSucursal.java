package AuxiliaresListaEntidad;

import entidad.Sucursal;

/**
 * One row of a branch list: name, categories and address of a Sucursal.
 */
public class ItemSucursal {

    private int id;
    private String nombreClinica;
    private String rubros;
    private String direccion;
    private Sucursal sucursal;

    public ItemSucursal(int id, String nombreClinica, String rubros, String direccion, Sucursal sucursal) {
        this.id = id;
        this.nombreClinica = nombreClinica;
        this.rubros = rubros;
        this.direccion = direccion;
        this.sucursal = sucursal;
    }

    public static ItemSucursal createItemSucursal(Sucursal sucursal) {
        return new ItemSucursal(sucursal.getCodigo(), sucursal.getNombre(), sucursal.obtenerListaRubros(), sucursal.getDireccion(), sucursal);
    }

    public int getId() {
        return id;
    }

    public String getNombreClinica() {
        return nombreClinica;
    }

    /**
     * Returns "" rather than null when the branch has no categories, so the row can hide the line.
     */
    public String obtenerRubrosPrincipales() {
        return rubros != null ? rubros : "";
    }

    public String getDireccion() {
        return direccion;
    }

    public Sucursal getSucursal() {
        return sucursal;
    }

}
