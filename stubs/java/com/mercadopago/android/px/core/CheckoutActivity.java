/*
 * Stand-in for the MercadoPago PX checkout screen (a billing service); not part of the real
 * library's API. Built in code, it shows the preference being paid and a "Pagar" button. The
 * button ends the checkout with result code MercadoPagoCheckout.PAYMENT_RESULT_CODE (7) and the
 * extra "EXTRA_PAYMENT_RESULT" = a Payment whose status is "rejected": this stand-in never answers
 * paid. Back ends it with RESULT_CANCELED and no extras.
 *
 * Test-only hook: the status comes from the package-private static field estadoPago. Only code in
 * this package can set it, i.e. a test class placed in the test tree under
 * com/mercadopago/android/px/core; no main code path sets it. A test that sets it (e.g. to
 * "approved") must put back ESTADO_RECHAZADO when done.
 */
package com.mercadopago.android.px.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mercadopago.android.px.model.Payment;

public class CheckoutActivity extends Activity {

    static final String EXTRA_PREFERENCE_ID = "preferenceId";
    static final String ESTADO_RECHAZADO = "rejected";

    /** Status of the payment returned; set only by tests (see the comment at the top). */
    static String estadoPago = ESTADO_RECHAZADO;

    /** Id of the "Pagar" button built in code. */
    public static final int ID_PAGAR = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView txtPreferencia = new TextView(this);
        txtPreferencia.setText("Pago de la preferencia " + getIntent().getStringExtra(EXTRA_PREFERENCE_ID));
        layout.addView(txtPreferencia);
        Button btnPagar = new Button(this);
        btnPagar.setId(ID_PAGAR);
        btnPagar.setText("Pagar");
        btnPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagar();
            }
        });
        layout.addView(btnPagar);
        setContentView(layout);
    }

    private void pagar() {
        Intent datos = new Intent();
        datos.putExtra("EXTRA_PAYMENT_RESULT", new Payment(estadoPago));
        setResult(MercadoPagoCheckout.PAYMENT_RESULT_CODE, datos);
        finish();
    }
}
