/*
 * Stand-in for MercadoPago PX's com.mercadopago.android.px.model.Payment: the payment the
 * checkout (stand-in, see core.CheckoutActivity) returns as the Serializable extra
 * "EXTRA_PAYMENT_RESULT". FinalizarCompra reads only getPaymentStatus ("approved" when paid).
 */
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class Payment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String paymentStatus;

    public Payment(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }
}
