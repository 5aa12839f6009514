/*
 * Holds one practice entry from a nomenclator: its codes, billing code, name, coseguro and importe
 * amounts, the sucursal and nomenclator ids, an optional provider and two payment flags. getNewRow
 * flattens it into a nine-value array for a table row.
 */
package entidad;

public class NomencladorPractica {

    private int codigo;
    private String codigoGeneral;
    private String codigoFacturacion;
    private String nombre;
    private float coseguro;
    private float importe;
    private int sucursalId;
    private int nomencladorId;
    private Prestador prestador;
    private boolean mercadoPago;
    private boolean capita;

    public NomencladorPractica(int codigo, String codigoGeneral, String codigoFacturacion, String nombre, float coseguro, float importe, int sucursalId, int nomencladorId, Prestador prestador, boolean mercadoPago, boolean capita) {
        this.codigo = codigo;
        this.codigoGeneral = codigoGeneral;
        this.codigoFacturacion = codigoFacturacion;
        this.nombre = nombre;
        this.coseguro = coseguro;
        this.importe = importe;
        this.sucursalId = sucursalId;
        this.nomencladorId = nomencladorId;
        this.prestador = prestador;
        this.mercadoPago = mercadoPago;
        this.capita = capita;
    }

    public NomencladorPractica() {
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

    public String getCodigoGeneral() {
        return codigoGeneral;
    }

    public void setCodigoGeneral(String codigoGeneral) {
        this.codigoGeneral = codigoGeneral;
    }

    public String getCodigoFacturacion() {
        return codigoFacturacion;
    }

    public void setCodigoFacturacion(String codigoFacturacion) {
        this.codigoFacturacion = codigoFacturacion;
    }

    public float getCoseguro() {
        return coseguro;
    }

    public void setCoseguro(float coseguro) {
        this.coseguro = coseguro;
    }

    public float getImporte() {
        return importe;
    }

    public void setImporte(float importe) {
        this.importe = importe;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }

    /**
     * These boolean getters use a get prefix rather than is; JavaBeans tools still treat them as
     * the properties capita and mercadoPago.
     */
    public boolean getCapita() {
        return capita;
    }

    public void setCapita(boolean capita) {
        this.capita = capita;
    }

    public int getNomencladorId() {
        return nomencladorId;
    }

    public void setNomencladorId(int nomencladorId) {
        this.nomencladorId = nomencladorId;
    }

    public Prestador getPrestador() {
        return prestador;
    }

    public void setPrestador(Prestador prestador) {
        this.prestador = prestador;
    }

    public boolean getMercadoPago() {
        return mercadoPago;
    }

    public void setMercadoPago(boolean mercadoPago) {
        this.mercadoPago = mercadoPago;
    }

    public Object[] getNewRow() {
        String nombrePrestador = prestador != null ? prestador.getApellido() + " " + prestador.getNombre() : "- Todos -";
        return new Object[]{codigo, codigoGeneral, codigoFacturacion, nombre, nombrePrestador, coseguro, importe, mercadoPago, capita};
    }
}
