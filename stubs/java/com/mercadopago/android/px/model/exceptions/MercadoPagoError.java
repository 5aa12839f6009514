/*
 * Stand-in for MercadoPago PX's com.mercadopago.android.px.model.exceptions.MercadoPagoError: the
 * Serializable extra "EXTRA_ERROR" of a cancelled checkout. FinalizarCompra reads only getMessage.
 */
package com.mercadopago.android.px.model.exceptions;

import java.io.Serializable;

public class MercadoPagoError implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String message;

    public MercadoPagoError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
