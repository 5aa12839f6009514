/*
 * Verifies a user's identity by asking them to retype one of their own contact details or birth
 * dates, then returns the outcome to the activity that launched it. onCreate reads the Persona and
 * titles from the intent extras, inicializar wires the toolbar and the verify button, and
 * cargarDatosUsuario builds one checkbox per known detail, each tagged with the exact value the
 * answer must match. Checking a box unchecks the others and reveals the answer panel;
 * verificarPreguntaSeguridad then compares the typed text against the checked box's tag. Every
 * exit goes through finalizarWithResult, which always reports RESULT_OK with banVerificar and
 * irAtras extras.
 */
package com.dalnebex.misturnosmovil.Interfaz.Wizzards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.R;
import com.dalnebex.misturnosmovil.bussines.Auxiliares;

import entidad.Persona;

import java.util.HashMap;
import java.util.Set;

public class PreguntaSeguridadWizzard extends AppCompatActivity{

    private String tituloActivity;
    private String tituloEncabezado;
    private Persona usr;

    private TextView txtMensajeValidacion;
    private EditText txtRespuesta;
    private RelativeLayout pnlSiguiente;
    /**
     * Wrong-answer count for this activity instance; it starts at 0, only grows, and
     * verificarPreguntaSeguridad checks it against the limit of 5.
     */
    private int contIncorrectas;

    private boolean isWizzard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregunta_seguridad);

        //Levanto los datos de la ventana anterior
        Bundle extras = getIntent().getExtras();
        // The extras bundle must be present; if DatosUsuario is absent, usr stays null and neither
        // checkboxes nor the error dialog are shown.
        usr = (Persona) extras.get("DatosUsuario");
        tituloActivity = (String) extras.get("tituloActivity");
        tituloEncabezado = (String) extras.get("tituloEncabezado");

        inicializar();
    }

    private void inicializarToolbar() {
        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(tituloActivity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar()
    {
        inicializarToolbar();

        txtMensajeValidacion = (TextView) findViewById(R.id.txtMensajeValidacion);
        txtRespuesta = (EditText) findViewById(R.id.txtRespuesta);
        pnlSiguiente = (RelativeLayout) findViewById(R.id.pnlSiguiente);
        // The answer panel starts hidden and is shown only while some checkbox is checked, so the
        // user cannot answer before choosing a detail.
        pnlSiguiente.setVisibility(View.GONE);

        Button btnVeriricar = (Button) findViewById(R.id.btnVerificar);
        btnVeriricar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verificarPreguntaSeguridad();
            }
        });

        cargarDatosUsuario();
    }


    private void cargarDatosUsuario()
    {
        if(usr != null)
        {
            cargarMetodosSeguridad(usr);

            LinearLayout pnlMetodoSeguridad = (LinearLayout) findViewById(R.id.pnlMetodosSeguridad);
            // No children means the Persona has neither contact methods nor birth dates, so there
            // is nothing to verify against; the dialog's only button returns banVerificar false
            // and irAtras false.
            if(pnlMetodoSeguridad.getChildCount() == 0) {
                AlertDialog.Builder builder;
                // Lollipop and later get the Material alert theme; older versions fall back to the
                // default dialog style.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle("Error")
                        .setMessage("Usted no posee datos para cambiar la contrase" + "\u00f1" + "a.\nComuniquese con su Clinica para que agreguen alguno de los siguientes datos: \nMail, Celular o Fecha de Nacimiento")
                        .setPositiveButton("Aceptar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finalizarWithResult(false, false);
                                    }
                                })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

    /**
     * Keys of the merged map become checkbox tags, which are the expected answers, and values
     * become the visible text. putAll lets a birth-date key overwrite a contact entry with an
     * identical key, and boxes appear in HashMap iteration order, not the order the Persona
     * returned them.
     */
    private void cargarMetodosSeguridad(Persona usr)
    {
        //Agrego los mails, telefonos
        HashMap<String, String> hashMap = usr.obtenerMetodosContacto();
        //Agrego las fechas de nacimiento
        hashMap.putAll(usr.obtenerHashMapFechasNacimiento());

        LinearLayout pnlMetodoSeguridad = (LinearLayout) findViewById(R.id.pnlMetodosSeguridad);
        // Clearing first keeps a repeated call from duplicating the boxes.
        pnlMetodoSeguridad.removeAllViews();
        Set<String> keys = hashMap.keySet();
        for (String key : keys) {
            pnlMetodoSeguridad.addView(createCheckBox(key, hashMap.get(key)));
        }
    }

    /**
     * Builds one checkbox whose tag holds the value to be typed back; the tag's content also
     * decides which prompt and hint the listener shows.
     */
    private CheckBox createCheckBox(final String tag, String texto)
    {
        CheckBox chb = new CheckBox(this);
        chb.setText(texto);
        chb.setTag(tag);
        chb.setTextSize(16f);
        LinearLayout.LayoutParams paramsCheckBox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, 12 above each box and none elsewhere; the text size of 16 is in
        // scaled pixels.
        paramsCheckBox.setMargins(0, 12, 0, 0);
        chb.setLayoutParams(paramsCheckBox);
        chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView != null && buttonView.getTag() != null) {
                    if (isChecked) {
                        // Unchecking the others fires their listeners with isChecked false, which
                        // hides pnlSiguiente; the visibility update below runs after this call, so
                        // the panel ends up visible.
                        uncheckAllOtherCheckBox(buttonView.getTag().toString());
                        String textoMensajeValidacion = "";
                        String hint = "";
                        String tag = buttonView.getTag().toString();
                        // The field type is inferred from the tag's characters: an @ means mail, a
                        // slash means a date such as 05/03/1980, and anything else is treated as a
                        // phone number.
                        if (tag.contains("@")) {
                            textoMensajeValidacion = "Ingrese el Mail seleccionado, para verificar que es el correcto";
                            hint = "Mail";
                        } else if (tag.contains("/")) {
                            textoMensajeValidacion = "Ingrese la Fecha de Nacimiento seleccionada, para verificar que es la correcta";
                            hint = "Fecha de Nacimiento (dd/MM/yyyy)";
                        } else {
                            textoMensajeValidacion = "Ingrese el Telefono seleccionado, para verificar que es el correcto";
                            hint = "Telefono";
                        }
                        txtMensajeValidacion.setText(textoMensajeValidacion);
                        txtRespuesta.setHint(hint);
                    }

                    if(isChecked) {
                        pnlSiguiente.setVisibility(View.VISIBLE);
                    }
                    else {
                        pnlSiguiente.setVisibility(View.GONE);
                    }
                }
            }
        });
        return chb;
    }

    /**
     * Makes the boxes behave like a radio group. The comparison ignores case, so two tags
     * differing only in case would stay checked together.
     */
    private void uncheckAllOtherCheckBox(String tagSeleccionado)
    {
        LinearLayout pnlMetodoSeguridad = (LinearLayout) findViewById(R.id.pnlMetodosSeguridad);

        for(int i=0; i<pnlMetodoSeguridad.getChildCount(); i++)
        {
            View view = pnlMetodoSeguridad.getChildAt(i);
            if(view != null && view instanceof CheckBox)
            {
                CheckBox checkBox = (CheckBox) view;
                String tag = checkBox.getTag().toString();
                if(!tag.equalsIgnoreCase(tagSeleccionado)){
                    checkBox.setChecked(false);
                }
            }
        }
    }

    private void verificarPreguntaSeguridad()
    {
        // The answer is trimmed before comparing, so a typed " 05/03/1980 " matches the tag
        // 05/03/1980; equalsIgnoreCase below also ignores letter case.
        String textoTrim = txtRespuesta.getText().toString();
        if(textoTrim != null)
            textoTrim = textoTrim.trim();
        boolean banVerificar = true;

        CheckBox checkBoxSeleccionado = obtenerMetodoSeguridadSeleccionado();
        // With no box checked, the attempt counts as wrong, the same as a mismatch.
        if(checkBoxSeleccionado != null && checkBoxSeleccionado.isChecked()) {
            String tag = checkBoxSeleccionado.getTag().toString().trim();
            if (!textoTrim.equalsIgnoreCase(tag)) {
                banVerificar = false;
            }
        }else{
            banVerificar = false;
        }

        if(banVerificar) {
            finalizarWithResult(banVerificar, false);
        }else{
            contIncorrectas++;
            // Attempts 1 through 5 only warn. The sixth wrong answer makes contIncorrectas 6,
            // shows the limit message and closes with banVerificar false once the dialog is
            // acknowledged.
            if(contIncorrectas  <= 5){
                Auxiliares.showAlertDialog(this, null, "Respuesta Incorrecta", null);
            }else{
                Auxiliares.showAlertDialog(this, null, "Maximo Intentos Alcanzados", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finalizarWithResult(false, false);
                    }
                });
            }
        }
    }


    private CheckBox obtenerMetodoSeguridadSeleccionado()
    {
        LinearLayout pnlMetodoSeguridad = (LinearLayout) findViewById(R.id.pnlMetodosSeguridad);

        for(int i=0; i<pnlMetodoSeguridad.getChildCount(); i++)
        {
            View view = pnlMetodoSeguridad.getChildAt(i);
            if(view != null && view instanceof CheckBox)
            {
                CheckBox checkBox = (CheckBox) view;
                if(checkBox.isChecked()){
                    return checkBox;
                }
            }
        }
        return null;
    }

    /**
     * Both flags travel back as extras with RESULT_OK in every case, so the caller must read
     * banVerificar and irAtras rather than the result code.
     */
    private void finalizarWithResult(boolean banVerificar, boolean irAtras){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("banVerificar",banVerificar);
        returnIntent.putExtra("irAtras",irAtras);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }


    //BOTON ATRAS DEL CELULAR
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports irAtras true, so the caller can tell leaving the screen apart from a failed
        // check, where irAtras is false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finalizarWithResult(false, true);
            super.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
