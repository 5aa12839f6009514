/*
 * Builds a help page from a section name: a heading with the name, then a fixed paragraph, sent to
 * UrlWebView in the "html" extra.
 */
package com.dalnebex.misturnosmovil.bussines;

import android.app.Activity;
import android.content.Intent;

import com.dalnebex.misturnosmovil.UrlWebView;

/**
 * Opens the help of a screen section in UrlWebView, as an HTML page.
 */
public class Ayuda {

    public static void abirAyuda(Activity activity, String seccion) {
        Intent intent = new Intent(activity, UrlWebView.class);
        intent.putExtra("titulo", "Ayuda");
        // For "Login" this gives "<h3>Login</h3>" followed by the login text.
        intent.putExtra("html", "<h3>" + seccion + "</h3>" + textoAyuda(seccion));
        activity.startActivity(intent);
    }

    private static String textoAyuda(String seccion) {
        // Only "Login", in any case, has its own text; any other section, null included, gets the
        // fallback without throwing.
        if ("Login".equalsIgnoreCase(seccion)) {
            return "<p>Ingrese el usuario y la contrase&ntilde;a que le dio su clinica y presione Ingresar.</p>"
                    + "<p>Si aun no tiene usuario, registrese como paciente. Si olvido su contrase&ntilde;a, "
                    + "use la opcion para recuperarla.</p>";
        }
        return "<p>No hay ayuda para esta seccion.</p>";
    }
}
