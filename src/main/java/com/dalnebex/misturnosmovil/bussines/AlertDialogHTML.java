/*
 * Shows a dialog with a single Aceptar button, whose message is HTML rendered by Html.fromHtml; on
 * API 21 and later it uses the Material alert theme.
 */
package com.dalnebex.misturnosmovil.bussines;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;

/**
 * Dialog whose message is an HTML body.
 */
public class AlertDialogHTML {

    public static void abrirPopUpAlertDialogHTML(Activity activity, String titulo, String html) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        // A null html gives an empty message; the empty listener means Aceptar just closes the
        // dialog.
        builder.setTitle(titulo).setMessage(Html.fromHtml(html != null ? html : "")).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
}
