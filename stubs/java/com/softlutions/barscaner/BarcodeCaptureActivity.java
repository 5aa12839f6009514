/*
 * Stand-in for com.softlutions.barscaner.BarcodeCaptureActivity, a camera barcode scanner (a
 * device). There is no camera here: the screen, built in code, shows the icon and title the
 * caller sends (extras "resImgIcon", "titulo") and lets the user type the scanned text. Accept
 * returns it as a Barcode under the extra "Barcode" with CommonStatusCodes.SUCCESS as result code;
 * nothing is returned while the text is empty. The extras "AutoFocus" and "UseFlash" are kept but
 * have nothing to act on.
 */
package com.softlutions.barscaner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeCaptureActivity extends Activity {

    /** Ids of the views built in code. */
    public static final int ID_TEXTO = 1;
    public static final int ID_ACEPTAR = 2;

    private boolean autoFoco;
    private boolean usarFlash;
    private EditText txtCodigo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        autoFoco = intent.getBooleanExtra("AutoFocus", false);
        usarFlash = intent.getBooleanExtra("UseFlash", false);
        String titulo = intent.getStringExtra("titulo");
        int icono = intent.getIntExtra("resImgIcon", 0);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (icono != 0) {
            ImageView imgIcono = new ImageView(this);
            imgIcono.setImageResource(icono);
            layout.addView(imgIcono);
        }
        if (titulo != null) {
            setTitle(titulo);
            TextView txtTitulo = new TextView(this);
            txtTitulo.setText(titulo);
            layout.addView(txtTitulo);
        }
        txtCodigo = new EditText(this);
        txtCodigo.setId(ID_TEXTO);
        txtCodigo.setHint("Codigo escaneado");
        layout.addView(txtCodigo);
        Button btnAceptar = new Button(this);
        btnAceptar.setId(ID_ACEPTAR);
        btnAceptar.setText("Aceptar");
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aceptar();
            }
        });
        layout.addView(btnAceptar);
        setContentView(layout);
    }

    private void aceptar() {
        String texto = txtCodigo.getText().toString();
        if (texto.isEmpty()) {
            return;
        }
        Barcode barcode = new Barcode();
        barcode.displayValue = texto;
        Intent datos = new Intent();
        datos.putExtra("Barcode", barcode);
        setResult(CommonStatusCodes.SUCCESS, datos);
        finish();
    }
}
