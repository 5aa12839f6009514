package entidad.mercadopago;

/**
 * Payment request created at Mercado Pago; its preference id starts the checkout.
 */
public class TransaccionMercadoPago {

    private int codigo;
    private String mercadoPagoPreferenceId;

    public TransaccionMercadoPago() {
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getMercadoPagoPreferenceId() {
        return mercadoPagoPreferenceId;
    }

    public void setMercadoPagoPreferenceId(String mercadoPagoPreferenceId) {
        this.mercadoPagoPreferenceId = mercadoPagoPreferenceId;
    }
}
