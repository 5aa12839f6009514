/*
 * Drives the session life cycle through the real screens. InicioApp sends the user to
 * LoginPaciente or Principal depending on the Persona that UsuarioBD keeps in the files directory,
 * and the tests write, alter and read that file between steps. Some tests reset the server's
 * tables with a POST to /reiniciar or read its counters from /tablas. Started activities and
 * services are taken from the shadow queues one at a time, so assertions must follow the order in
 * which the app starts them.
 */
package com.dalnebex.misturnosmovil;

import BDInterna.UsuarioBD;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.dalnebex.misturnosmovil.ArgenAd.AdView;
import com.dalnebex.misturnosmovil.ArgenAd.ServicioAdView;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.ClinicasWizzard;
import com.dalnebex.misturnosmovil.Servicios.ServicioNotificacionesFiltrado;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.Archivo;
import entidad.Notificacion;
import entidad.Persona;
import entidad.Prestador;
import entidad.Sucursal;
import entidad.Turno;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the app's start: stored session, login, home, update check, logout, ads, help and about. */
public class SesionTest extends PruebaApp {

    /** The alert (no progress dialog) showing now, or null. */
    static AlertDialog alertaVisible() {
        // Unlike alerta this does not wait, so assertNull can show that nothing is on screen;
        // ProgressDialog is excluded because it is itself an AlertDialog.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    static String mensaje(AlertDialog dialogo) {
        // Reads the message from the shadow, so it needs no lookup of the message view.
        return shadowOf(dialogo).getMessage().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String servicio(Intent intent) {
        // Services are identified by their component's class name.
        return intent.getComponent().getClassName();
    }

    @Test
    public void inicioSegunLaSesionGuardada() {
        // No user file exists yet, so InicioApp opens the login.
        abrir(InicioApp.class, new Intent());
        siguiente(LoginPaciente.class);

        iniciarSesion("juan", "juan1234");
        abrir(InicioApp.class, new Intent());
        Intent intent = siguienteIntent();
        assertEquals(Principal.class.getName(), intent.getComponent().getClassName());
        // The default passed is true, so a missing extra fails this check; after a stored session
        // PrimerInicio must be false.
        assertFalse(intent.getBooleanExtra("PrimerInicio", true));
        assertEquals("Juan", ((Persona) intent.getSerializableExtra("DatosUsuario")).getNombre());

        // Only the stored password is changed, to "otra", and the rest of the saved Persona is
        // kept.
        Persona rechazada = UsuarioBD.leerArchivo(app().getFilesDir());
        rechazada.getUsr().setContraseña("otra");
        UsuarioBD.grabarArchivo(app().getFilesDir(), rechazada);
        abrir(InicioApp.class, new Intent());
        // With that password InicioApp goes back to the login, so a stored file alone does not
        // open Principal.
        siguiente(LoginPaciente.class);

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the boot receiver, which starts the notifications service checked next.
        shadowOf(getMainLooper()).idle();
        assertEquals(ServicioNotificacionesFiltrado.class.getName(), servicio(shadowOf(app()).getNextStartedService()));
    }

    @Test
    public void ingresoConContraseñaMalaYBuena() {
        abrir(InicioApp.class, new Intent());
        LoginPaciente login = siguiente(LoginPaciente.class);
        escribir(login, R.id.txtUsuario, "juan");
        escribir(login, R.id.txtPassword, "juan");
        pulsar(login, R.id.btnIngresar);
        // A wrong password shows an error alert, keeps the login open and writes no user file, so
        // leerArchivo gives null.
        assertEquals("Error: Usuario o contraseña incorrectos", mensaje(alerta()));
        assertFalse(login.isFinishing());
        assertNull(UsuarioBD.leerArchivo(app().getFilesDir()));
        // The alert is dismissed before retrying, so the next alert lookup cannot see this one.
        aceptarDialogo();

        escribir(login, R.id.txtPassword, "juan1234");
        pulsar(login, R.id.btnIngresar);
        Intent intent = siguienteIntent();
        assertEquals(Principal.class.getName(), intent.getComponent().getClassName());
        // Here the default is false, so only an explicit true passes on a first sign-in.
        assertTrue(intent.getBooleanExtra("PrimerInicio", false));
        assertEquals("juan", UsuarioBD.leerArchivo(app().getFilesDir()).getUsr().getNombreUsuario());
        assertTrue(login.isFinishing());
    }

    @Test
    public void principalConSuMenuYSusBotones() {
        Principal principal = iniciarSesion("juan", "juan1234");
        // Waits for the background work, so the offline panel and any update alert have settled
        // before they are checked.
        esperar();
        assertEquals("Juan", texto(principal, R.id.txtNombre));
        assertEquals(View.GONE, principal.findViewById(R.id.pnlOffline).getVisibility());
        assertNull(alertaVisible());
        assertEquals(6, ((Toolbar) principal.findViewById(R.id.toolbar)).getMenu().size());
        // Notifications are started before the ad service; the queue gives them back in that
        // order.
        assertEquals(ServicioNotificacionesFiltrado.class.getName(), servicio(shadowOf(app()).getNextStartedService()));
        assertEquals(ServicioAdView.class.getName(), servicio(shadowOf(app()).getNextStartedService()));

        // Pairs each button text with the activity it opens; "Tests" also opens QuienesSomos.
        Object[][] botones = {{"Mis Turnos", VentanaTurnos.class}, {"Nuevo Turno", AgregarTurnoGenerico.class},
                {"Nuevo Turno (Presencial o Video Consulta)", AgregarTurnoSeleccionModalidad.class}, {"Turnos", SeleccionTurno.class},
                {"Mis Informes", VentanaInformes.class}, {"Mensajes", VentanaNotificaciones.class},
                {"Horarios Médicos", VentanaPrestadores.class}, {principal.getString(R.string.nombreListaClinicas), ClinicasWizzard.class},
                {"Quiénes Somos", QuienesSomos.class}, {"Tests", QuienesSomos.class}};
        for (Object[] boton : botones) {
            ArrayList<View> vistas = new ArrayList<>();
            principal.getWindow().getDecorView().findViewsWithText(vistas, (String) boton[0], View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText matches by substring, so "Turnos" would also find "Mis Turnos";
            // the filter keeps the exact label.
            vistas.stream().filter(v -> v instanceof Button && boton[0].equals(((Button) v).getText().toString())).findFirst().get().performClick();
            // Each click takes one started intent, which keeps the queue in step for the next
            // button.
            assertEquals(((Class<?>) boton[1]).getName(), siguienteIntent().getComponent().getClassName());
        }
        Object[][] menu = {{R.id.recuperarContraseña, TipoRecuperacionContrasena.class}, {R.id.cambiarContraseña, CambiarContrasena.class},
                {R.id.enviarSugerencias, NuevaSugerencia.class}, {R.id.quienessomos, QuienesSomos.class}};
        for (Object[] opcion : menu) {
            shadowOf(principal).clickMenuItem((Integer) opcion[0]);
            assertEquals(((Class<?>) opcion[1]).getName(), siguienteIntent().getComponent().getClassName());
        }

        // A null active network means no connection; a new Principal opened with the same intent
        // must then show the offline panel.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Principal sinRed = abrir(Principal.class, principal.getIntent());
        esperarHasta(() -> sinRed.findViewById(R.id.pnlOffline).getVisibility() == View.VISIBLE);
    }

    /** The update check against sistemas.versionActual/versionObligatoria/versionCierreSesion; the app is version 1. */
    @Test
    public void actualizacionSegunElNivelDelServidor() throws Exception {
        iniciarSesion("juan", "juan1234");
        esperar();
        // The seed versions give no update alert.
        assertNull(alertaVisible());

        // The app is version 1; only versionActual 2 is newer, so the update is optional and
        // declining keeps Principal open.
        AlertDialog dialogo = abrirConVersiones(2, 0, 0);
        assertEquals("Actualizacion Disponible", shadowOf(dialogo).getTitle());
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(ultimaPrincipal.isFinishing());

        // versionObligatoria 2 makes the update mandatory; declining closes Principal but keeps
        // the stored user.
        dialogo = abrirConVersiones(2, 2, 0);
        assertEquals("Actualizacion Obligatoria Disponible", shadowOf(dialogo).getTitle());
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(ultimaPrincipal.isFinishing());
        assertEquals("juan", UsuarioBD.leerArchivo(app().getFilesDir()).getUsr().getNombreUsuario());

        // versionCierreSesion 2 also ends the session: accepting opens the store link, closes
        // Principal and leaves the Persona without a user.
        dialogo = abrirConVersiones(2, 2, 2);
        assertEquals("Actualizacion Obligatoria Disponible", shadowOf(dialogo).getTitle());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent tienda = siguienteIntent();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        assertEquals("http://127.0.0.1/tienda/com.dalnebex.misturnosmovil", tienda.getDataString());
        assertTrue(ultimaPrincipal.isFinishing());
        assertNull(UsuarioBD.leerArchivo(app().getFilesDir()).getUsr());

        // A sign-in screen closed before the check ends shows no dialog.
        ShadowDialog.reset();
        abrir(InicioApp.class, new Intent());
        Intent ingreso = siguienteIntent();
        List<Runnable> pendientes = new ArrayList<>();
        // Background tasks are collected instead of run, so the login can be finished first and
        // the check completes only afterwards.
        ShadowPausedAsyncTask.overrideExecutor(pendientes::add);
        abrir(LoginPaciente.class, ingreso).finish();
        pendientes.forEach(Runnable::run);
        esperar();
        // A check ending after its screen closed shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Keeps the Principal opened by the last abrirConVersiones call, for checks after its dialog
     * is answered.
     */
    private Principal ultimaPrincipal;

    /**
     * Needs a stored session, so that InicioApp opens Principal. For (2, 2, 0) it posts two
     * sistemas rows with codigo 2 and 3, each with versionActual 2, versionObligatoria 2 and
     * versionCierreSesion 0. It then clears the latest dialog and returns the first alert that
     * Principal shows.
     */
    private AlertDialog abrirConVersiones(int actual, int obligatoria, int cierreSesion) throws Exception {
        String sistema = "{\"codigo\": %d, \"versionActual\": " + actual + ", \"versionObligatoria\": " + obligatoria
                + ", \"versionCierreSesion\": " + cierreSesion + "}";
        servidor("POST", "/reiniciar", "{\"sistemas\": [" + String.format(sistema, 2) + ", " + String.format(sistema, 3) + "]}");
        ShadowDialog.reset();
        abrir(InicioApp.class, new Intent());
        ultimaPrincipal = siguiente(Principal.class);
        return alerta();
    }

    @Test
    public void cerrarSesionVaciaLosSeisAlmacenes() throws Exception {
        Principal principal = iniciarSesion("juan", "juan1234");
        esperar();
        File dir = app().getFilesDir();
        // Each of the five list stores gets one element, so emptying them on logout can be
        // observed.
        BDInterna.TurnoBD.grabarArchivo(dir, new ArrayList<>(Arrays.asList(new Turno())));
        BDInterna.NotificacionBD.grabarArchivo(dir, new ArrayList<>(Arrays.asList(new Notificacion())));
        BDInterna.ArchivoBD.grabarArchivo(dir, new ArrayList<>(Arrays.asList(new Archivo())));
        BDInterna.SucursalBD.grabarArchivo(dir, new ArrayList<>(Arrays.asList(new Sucursal())));
        BDInterna.PrestadorBD.grabarArchivo(dir, new ArrayList<>(Arrays.asList(new Prestador())));

        shadowOf(principal).clickMenuItem(R.id.desconectar);
        assertEquals("¿Esta seguro que desea Cerrar la Sesion?", mensaje(alerta()));
        aceptarDialogo();

        // The user file is still there, but the Persona in it has no user.
        assertNull(((Persona) leer(dir, "usuario.dat")).getUsr());
        for (String almacen : new String[]{"turnos.dat", "notificaciones.dat", "archivos.dat", "sucursales.dat", "prestadores.dat"}) {
            // The store's name is the failure message, so a failing run shows which file was not
            // emptied.
            assertTrue(almacen, ((Collection<?>) leer(dir, almacen)).isEmpty());
        }
        // The services are stopped in the same order they were started.
        assertEquals(ServicioNotificacionesFiltrado.class.getName(), servicio(shadowOf(app()).getNextStoppedService()));
        assertEquals(ServicioAdView.class.getName(), servicio(shadowOf(app()).getNextStoppedService()));
        assertEquals(LoginPaciente.class.getName(), siguienteIntent().getComponent().getClassName());
        assertTrue(principal.isFinishing());
    }

    /**
     * Reads the file with plain Java deserialization, without the BD classes, so the check is of
     * what was written to disk.
     */
    private static Object leer(File dir, String archivo) throws Exception {
        try (ObjectInputStream entrada = new ObjectInputStream(new FileInputStream(new File(dir, archivo)))) {
            return entrada.readObject();
        }
    }

    @Test
    public void publicidadSeMuestraYRegistraElClick() throws Exception {
        Principal principal = iniciarSesion("juan", "juan1234");
        // The ad service is created here by the test and destroyed in finally, so its work cannot
        // reach other tests.
        ServiceController<ServicioAdView> servicioAd = Robolectric.buildService(ServicioAdView.class).create();
        try {
            ImageView imagen = (ImageView) ((ViewGroup) principal.findViewById(R.id.adView)).getChildAt(0);
            // Waits until there is a current ad, the server has one impression recorded for it and
            // its image is visible.
            esperarHasta(() -> ServicioAdView.getPublicidad() != null && impresiones(ServicioAdView.getPublicidad().getCodigo()) == 1
                    && imagen.getVisibility() == View.VISIBLE);
            int codigo = ServicioAdView.getPublicidad().getCodigo();
            assertTrue(imagen.getDrawable() != null);
            // An AdView made in code shows the current ad too.
            AdView enCodigo = new AdView(principal);
            enCodigo.loadAd();
            assertEquals(View.VISIBLE, enCodigo.getChildAt(0).getVisibility());

            imagen.performClick();
            Intent enlace = siguienteIntent();
            assertEquals(Intent.ACTION_VIEW, enlace.getAction());
            // The link ends with the ad's code, so the click is tied to that ad.
            assertTrue(enlace.getDataString().endsWith("/WebServicePublicidad/anuncio/" + codigo));
            // The click is recorded on the server asynchronously, hence the wait.
            esperarHasta(() -> clicks(codigo) == 1);
        } finally {
            servicioAd.destroy();
        }
    }

    /**
     * Sums impressions over the rows with that code; a missing field reads as 0 through path and
     * asInt, so a row without impresiones adds nothing.
     */
    private static int impresiones(int codigo) {
        int impresiones = 0;
        for (JsonNode ad : tabla("publicidades")) {
            impresiones += ad.path("codigo").asInt() == codigo ? ad.path("impresiones").asInt() : 0;
        }
        return impresiones;
    }

    /**
     * Counts only the click rows for this ad whose usuarioId is 1.
     */
    private static int clicks(int codigo) {
        int clicks = 0;
        for (JsonNode click : tabla("clicksPublicidad")) {
            clicks += click.path("publicidadId").asInt() == codigo && click.path("usuarioId").asInt() == 1 ? 1 : 0;
        }
        return clicks;
    }

    /**
     * Checked exceptions are wrapped, so these helpers can be called inside the BooleanSupplier
     * lambdas of esperarHasta.
     */
    private static JsonNode tabla(String nombre) {
        try {
            return new ObjectMapper().readTree(servidor("GET", "/tablas/" + nombre, null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void ayudaDesdeElIngresoYAcercaDeDesdeElMenu() {
        abrir(InicioApp.class, new Intent());
        LoginPaciente login = siguiente(LoginPaciente.class);
        pulsarBoton(login, "Ayuda");
        UrlWebView ayuda = siguiente(UrlWebView.class);
        assertEquals("Ayuda", ayuda.getSupportActionBar().getTitle());
        // The help content is loaded as data with a base URL, and it must start with the login
        // section.
        assertTrue(shadowOf((WebView) ayuda.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.startsWith("<h3>Login</h3>"));

        // The login is still usable, because the help screen was opened on top of it.
        escribir(login, R.id.txtUsuario, "juan");
        escribir(login, R.id.txtPassword, "juan1234");
        pulsar(login, R.id.btnIngresar);
        Principal principal = siguiente(Principal.class);
        shadowOf(principal).clickMenuItem(R.id.acercaDe);
        AcercaDe acercaDe = siguiente(AcercaDe.class);
        assertEquals("Acerca de " + principal.getString(R.string.app_name), acercaDe.getSupportActionBar().getTitle());
        // The About screen's subtitle must read "Version 1.0".
        assertEquals("Version 1.0", acercaDe.getSupportActionBar().getSubtitle());
    }
}
