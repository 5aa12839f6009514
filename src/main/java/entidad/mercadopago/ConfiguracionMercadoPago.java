/*
 * Plain data holder for a Mercado Pago setup tied to a sucursal: a public key, its own record id
 * and the sucursalId, all set through the full constructor or individual setters with no
 * validation.
 */
package entidad.mercadopago;

public class ConfiguracionMercadoPago {

    /**
     * Kept exactly as given; neither the constructor nor the setter checks it for null or empty,
     * so callers that need a usable key must check it themselves.
     */
    private String mercadoPagoPublicKey;
    private int configuracionMercadoPagoId;
    private int sucursalId;

    public ConfiguracionMercadoPago() {
    }

    public ConfiguracionMercadoPago(String mercadoPagoPublicKey, int configuracionMercadoPagoId, int sucursalId) {
        this.mercadoPagoPublicKey = mercadoPagoPublicKey;
        this.configuracionMercadoPagoId = configuracionMercadoPagoId;
        this.sucursalId = sucursalId;
    }

    public String getMercadoPagoPublicKey() {
        return mercadoPagoPublicKey;
    }

    public void setMercadoPagoPublicKey(String mercadoPagoPublicKey) {
        this.mercadoPagoPublicKey = mercadoPagoPublicKey;
    }

    public int getConfiguracionMercadoPagoId() {
        return configuracionMercadoPagoId;
    }

    public void setConfiguracionMercadoPagoId(int configuracionMercadoPagoId) {
        this.configuracionMercadoPagoId = configuracionMercadoPagoId;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }

}
