package com.dalnebex.misturnosmovil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import negocio.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: the backend stand-in started with its seed data, the app pointed at this
 * machine, and the steps a person takes — start from the launcher, sign in, wait for the background work, follow
 * the screen that opens, read the dialog shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

    @Before
    public void iniciarBackend() throws Exception {
        Backend.iniciar();
    }

    /** Lets the main looper and the background tasks run for about a second. */
    protected static void esperar() {
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            dormir();
        }
    }

    /** Lets the app run until the condition holds; fails after 15 seconds. */
    protected static void esperarHasta(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < limite) {
            shadowOf(getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            dormir();
        }
        fail("La condicion no se cumplio a tiempo");
    }

    protected static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent siguienteIntent() {
        Intent[] intent = new Intent[1];
        esperarHasta(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Waits for the next activity the app starts, checks its class and opens it as the system would. */
    protected static <T extends Activity> T siguiente(Class<T> clase) {
        Intent intent = siguienteIntent();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return abrir(clase, intent);
    }

    /** From the launcher, with no stored user, signs in on LoginPaciente and returns the Principal it opens. */
    protected static Principal iniciarSesion(String usuario, String contraseña) {
        abrir(InicioApp.class, new Intent());
        LoginPaciente login = siguiente(LoginPaciente.class);
        escribir(login, R.id.txtUsuario, usuario);
        escribir(login, R.id.txtPassword, contraseña);
        login.findViewById(R.id.btnIngresar).performClick();
        return siguiente(Principal.class);
    }

    protected static void escribir(Activity actividad, int id, String texto) {
        ((EditText) actividad.findViewById(id)).setText(texto);
    }

    protected static void pulsar(Activity actividad, int id) {
        View vista = actividad.findViewById(id);
        vista.performClick();
    }

    protected static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    /** Waits for a dialog to show and returns it. */
    protected static Dialog dialogo() {
        esperarHasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the AlertDialog showing now. */
    protected static String mensajeDialogo() {
        Dialog dialogo = dialogo();
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the positive button of the AlertDialog showing now. */
    protected static void aceptarDialogo() {
        ((AlertDialog) dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void dormir() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
