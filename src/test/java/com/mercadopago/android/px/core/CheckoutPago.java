package com.mercadopago.android.px.core;

/**
 * Test-only switch of the checkout stand-in: makes it answer paid ("approved") and puts back its
 * unpaid answer. Lives in the stand-in's package because its field is package-private.
 */
public class CheckoutPago {

    public static void aprobar() {
        CheckoutActivity.estadoPago = "approved";
    }

    public static void rechazar() {
        CheckoutActivity.estadoPago = CheckoutActivity.ESTADO_RECHAZADO;
    }
}
