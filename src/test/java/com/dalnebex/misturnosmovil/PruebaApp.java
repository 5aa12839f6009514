package com.dalnebex.misturnosmovil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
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
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        instalar("com.android.browser", Intent.ACTION_VIEW, null, "http", "https");
        instalar("com.android.gallery", Intent.ACTION_VIEW, "image/*", "content");
        instalar("com.android.vending", Intent.ACTION_VIEW, null, "market");
        instalar(RuntimeEnvironment.getApplication().getPackageManager().getPermissionControllerPackageName(), PackageManager.ACTION_REQUEST_PERMISSIONS, null);
    }

    /** A screen of another app that a phone has (browser, image viewer, app store, the system's permission request). */
    private static void instalar(String paquete, String accion, String tipo, String... esquemas) throws Exception {
        IntentFilter filtro = tipo == null ? new IntentFilter(accion) : new IntentFilter(accion, tipo);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        for (String esquema : esquemas) {
            filtro.addDataScheme(esquema);
        }
        ComponentName pantalla = new ComponentName(paquete, paquete + ".Principal");
        ShadowPackageManager paquetes = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        paquetes.addActivityIfNotPresent(pantalla);
        paquetes.addIntentFilterForActivity(pantalla, filtro);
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

    /** Waits for an AlertDialog that is no progress dialog to show and returns it. */
    protected static AlertDialog alerta() {
        esperarHasta(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits until the activity has finished, then hands its result to the one that started it for a result. */
    protected static void devolver(Activity padre, Activity hijo) {
        esperarHasta(hijo::isFinishing);
        shadowOf(padre).receiveResult(hijo.getIntent(), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Opens the next wizard step the activity padre starts for a result; unless the step chose by
     * itself (a single option), taps its row of lista that shows texto; hands the choice back.
     */
    protected static <T extends Activity> T elegir(Activity padre, Class<T> clase, int lista, String texto) {
        T paso = siguiente(clase);
        ListView filas = (ListView) paso.findViewById(lista);
        esperarHasta(() -> paso.isFinishing() || String.join("\n", filas(filas)).contains(texto));
        if (!paso.isFinishing()) {
            pulsarFila(filas, texto);
        }
        devolver(padre, paso);
        return paso;
    }

    /** The texts a view and its children show, joined with " | ". */
    protected static String textos(View vista) {
        if (vista instanceof TextView) {
            return ((TextView) vista).getText().toString();
        }
        StringBuilder texto = new StringBuilder();
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                String hijo = textos(((ViewGroup) vista).getChildAt(i));
                texto.append(texto.length() > 0 && !hijo.isEmpty() ? " | " : "").append(hijo);
            }
        }
        return texto.toString();
    }

    /** The texts of each row the list shows now. */
    protected static List<String> filas(ListView lista) {
        List<String> filas = new ArrayList<>();
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            filas.add(textos(lista.getAdapter().getView(i, null, lista)));
        }
        return filas;
    }

    /** Waits for a row of the list that shows texto and taps it. */
    protected static void pulsarFila(ListView lista, String texto) {
        int[] posicion = {-1};
        esperarHasta(() -> {
            List<String> filas = filas(lista);
            for (int i = 0; i < filas.size(); i++) {
                if (filas.get(i).contains(texto)) {
                    posicion[0] = i;
                    return true;
                }
            }
            return false;
        });
        lista.performItemClick(lista.getAdapter().getView(posicion[0], null, lista), posicion[0], posicion[0]);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the button of the screen that shows texto (the one showing just texto, if several contain it). */
    protected static void pulsarBoton(Activity actividad, String texto) {
        ArrayList<View> vistas = new ArrayList<>();
        actividad.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
        vistas.removeIf(vista -> !(vista instanceof Button));
        View boton = vistas.stream().filter(vista -> ((Button) vista).getText().toString().equals(texto)).findFirst().orElse(vistas.get(0));
        boton.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A request to the backend stand-in (GET /buzon, GET /tablas/usuarios, POST /reiniciar with tables); its answer. */
    protected static String servidor(String metodo, String ruta, String cuerpo) throws Exception {
        java.net.HttpURLConnection conexion = (java.net.HttpURLConnection) java.net.URI.create(System.getProperty("misturnos.urlConexionWSTurnero"))
                .resolve(ruta).toURL().openConnection();
        conexion.setRequestMethod(metodo);
        if (cuerpo != null) {
            conexion.setDoOutput(true);
            conexion.getOutputStream().write(cuerpo.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream entrada = conexion.getInputStream()) {
            return new String(entrada.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static void dormir() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
