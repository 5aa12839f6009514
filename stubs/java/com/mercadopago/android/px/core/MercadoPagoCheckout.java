/*
 * Stand-in for MercadoPago PX's com.mercadopago.android.px.core.MercadoPagoCheckout (a billing
 * service). Nothing reaches a payment service: startPayment opens CheckoutActivity (stand-in),
 * which answers unpaid. See CheckoutActivity for the result it returns.
 */
package com.mercadopago.android.px.core;

import android.app.Activity;
import android.content.Intent;

public class MercadoPagoCheckout {

    /** Result code of a checkout that ends with a payment (extra "EXTRA_PAYMENT_RESULT"). */
    public static final int PAYMENT_RESULT_CODE = 7;

    private final String preferenceId;

    private MercadoPagoCheckout(Builder builder) {
        this.preferenceId = builder.preferenceId;
    }

    public void startPayment(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CheckoutActivity.class);
        intent.putExtra(CheckoutActivity.EXTRA_PREFERENCE_ID, preferenceId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static class Builder {

        private final String preferenceId;

        public Builder(String publicKey, String preferenceId) {
            this.preferenceId = preferenceId;
        }

        public MercadoPagoCheckout build() {
            return new MercadoPagoCheckout(this);
        }
    }
}
