/*
 * Runs the account flows that start at the login screen against the backend reached through
 * servidor. It registers a new patient and signs in with the document number, recovers the
 * password by mail, by SMS and by scanning a DNI, and changes a recommended password. Each test
 * walks screens in start order with siguiente and answers dialogs with pulsarEn, so the click's
 * posted work runs before the next check. Results are checked on screen and in the server's tables
 * or mailbox. The last test also checks the three stored copies of the user for the new password.
 */
package com.dalnebex.misturnosmovil;

import BDInterna.UsuarioBD;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalnebex.misturnosmovil.ArgenAd.ServicioAdView;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.ClinicasWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.PreguntaSeguridadWizzard;
import com.dalnebex.misturnosmovil.Servicios.ServicioNotificacionesFiltrado;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.softlutions.barscaner.BarcodeCaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static com.dalnebex.misturnosmovil.SesionTest.mensaje;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from the login screen: register, recover the password (mail/SMS, DNI scan), change it. */
public class CuentaTest extends PruebaApp {

    /**
     * Starts InicioApp, which must hand over to LoginPaciente, and returns that screen.
     */
    private static LoginPaciente login() {
        abrir(InicioApp.class, new Intent());
        return siguiente(LoginPaciente.class);
    }

    /**
     * Idling the main looper runs the work the click posted, so the next assertion sees its
     * effect.
     */
    private static void pulsarEn(AlertDialog dialogo, int boton) {
        dialogo.getButton(boton).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Checks the box of the panel whose tag (the full mail, phone or date) is valor. */
    private static void elegir(Object panel, String valor) {
        // Each child is cast to CheckBox and matched by its tag. valor.equals tolerates an
        // untagged child, and a value not offered fails with a message that names it.
        LinearLayout lista = (LinearLayout) panel;
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (valor.equals(lista.getChildAt(i).getTag())) {
                ((CheckBox) lista.getChildAt(i)).setChecked(true);
                return;
            }
        }
        throw new AssertionError("No se ofrece " + valor);
    }

    @Test
    public void registrarPacienteNuevoYLuegoIngresar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginPaciente login = login();
        pulsarBoton(login, "Registrarme");
        // Registration starts ClinicasWizzard at once, so both screens are taken in start order
        // before a clinic is picked.
        RegistrarPaciente registro = siguiente(RegistrarPaciente.class);
        ClinicasWizzard clinicas = siguiente(ClinicasWizzard.class);
        ListView lista = (ListView) clinicas.findViewById(R.id.listaMedicos);
        pulsarFila(lista, "Sanatorio Norte");
        // The clinic list opened from registration must hold two rows.
        assertEquals(2, filas(lista).size());
        // devolver hands the picked clinic back to registro, whose txtSucursal then shows it.
        devolver(registro, clinicas);
        assertEquals("Sanatorio Norte", texto(registro, R.id.txtSucursal));
        Spinner mutuales = (Spinner) registro.findViewById(R.id.cmbMutual);
        // The mutuales arrive asynchronously. Three entries are expected, and the third is the one
        // selected below.
        esperarHasta(() -> mutuales.getAdapter() != null);
        assertEquals(3, mutuales.getAdapter().getCount());
        assertEquals("Prepaga Salud Plus", mutuales.getAdapter().getItem(2));

        escribir(registro, R.id.txtDni, "40123456");
        escribir(registro, R.id.txtApellido, "Gomez");
        escribir(registro, R.id.txtNombre, "Laura");
        escribir(registro, R.id.txtFechaNacimiento, "03/04/1995");
        ((Spinner) registro.findViewById(R.id.cmbSexo)).setSelection(1);
        // Sexo index 1 and mutual index 2 show up later in the stored row as Femenino and the
        // third mutual's name.
        mutuales.setSelection(2);
        escribir(registro, R.id.txtCaracteristicaCelular, "351");
        // Area code 351 plus 555000 gives 9 digits, one short of the required 10, so the first
        // attempt must fail.
        escribir(registro, R.id.txtCelular, "555000");
        escribir(registro, R.id.txtMail, "laura.gomez@correo.test");
        pulsar(registro, R.id.btnRegistrar);
        assertEquals("Error: El celular debe ser de tamaño 10", mensaje(alerta()));
        pulsarEn(alerta(), AlertDialog.BUTTON_POSITIVE);
        // 351 plus 5550001 makes 10 digits, and the mail is made invalid so that the next check is
        // hit.
        escribir(registro, R.id.txtCelular, "5550001");
        escribir(registro, R.id.txtMail, "laura.gomez");
        pulsar(registro, R.id.btnRegistrar);
        assertEquals("Error: Formato de mail incorrecto", mensaje(alerta()));
        pulsarEn(alerta(), AlertDialog.BUTTON_POSITIVE);
        escribir(registro, R.id.txtMail, "laura.gomez@correo.test");
        pulsar(registro, R.id.btnRegistrar);
        // Only the fully valid form is accepted, and acknowledging it closes the registration
        // screen.
        assertTrue(mensaje(alerta()).startsWith("Registro solicitado."));
        pulsarEn(alerta(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(registro.isFinishing());

        // The new account's user name and password are both its DNI.
        escribir(login, R.id.txtUsuario, "40123456");
        escribir(login, R.id.txtPassword, "40123456");
        pulsar(login, R.id.btnIngresar);
        Principal principal = siguiente(Principal.class);
        assertEquals("Laura", texto(principal, R.id.txtNombre));
        JsonNode paciente = null;
        // All patients are scanned and the last one with this document is kept. If none matches,
        // paciente stays null and the assert below throws.
        for (JsonNode p : new ObjectMapper().readTree(servidor("GET", "/tablas/pacientes", null))) {
            paciente = "40123456".equals(p.path("documentoNro").asText()) ? p : paciente;
        }
        // The stored celular is the area code and number joined: 351 + 5550001 gives 3515550001.
        assertEquals("Femenino 3515550001 laura.gomez@correo.test Prepaga Salud Plus", paciente.path("sexo").asText() + " "
                + paciente.path("celular").asText() + " " + paciente.path("mail").asText() + " " + paciente.path("mutual").path("nombre").asText());
    }

    @Test
    public void recuperarContraseñaPorMailYPorSms() throws Exception {
        // Both passes reuse this TipoRecuperacionContrasena screen, which stays open while each
        // OlvideContrasena finishes.
        pulsarBoton(login(), "Olvidé mi contraseña");
        TipoRecuperacionContrasena tipo = siguiente(TipoRecuperacionContrasena.class);
        // Each pair holds the contact value to tick and a fragment of that channel's confirmation
        // text.
        String[][] envios = {{"juan.martinez@correo.test", "recibira un mail"}, {"3515551234", "recibira un Mensaje"}};
        for (String[] envio : envios) {
            pulsarBoton(tipo, "Por Mail o SMS");
            OlvideContrasena olvide = siguiente(OlvideContrasena.class);
            escribir(olvide, R.id.txtUsuario, "juan");
            pulsar(olvide, R.id.btnBuscar);
            // The user search is asynchronous, and the next panel appears once the contact methods
            // are listed, two for this user.
            esperarHasta(() -> olvide.findViewById(R.id.pnlSiguiente).getVisibility() == View.VISIBLE);
            assertEquals(2, ((LinearLayout) olvide.findViewById(R.id.pnlMetodosContacto)).getChildCount());
            elegir(olvide.findViewById(R.id.pnlMetodosContacto), envio[0]);
            pulsar(olvide, R.id.btnEnviar);
            assertTrue(mensaje(alerta()).contains(envio[1]));
            pulsarEn(alerta(), AlertDialog.BUTTON_POSITIVE);
            assertTrue(olvide.isFinishing());
            // The mailbox must hold a row whose cell is exactly the chosen destination.
            assertTrue(servidor("GET", "/buzon", null).contains("<td>" + envio[0] + "</td><td>"));
        }
        // The two bodies differ only by a trailing period, so these asserts find two separate
        // messages, one per channel.
        assertTrue(servidor("GET", "/buzon", null).contains("Su usuario es juan y su contraseña juan1234</td>"));
        assertTrue(servidor("GET", "/buzon", null).contains("Su usuario es juan y su contraseña juan1234.</td>"));
    }

    @Test
    public void recuperarContraseñaEscaneandoElDniEIngresar() {
        pulsarBoton(login(), "Olvidé mi contraseña");
        pulsarBoton(siguiente(TipoRecuperacionContrasena.class), "Escaneando el DNI");
        RestablecerContrasenaCodigoQR qr = siguiente(RestablecerContrasenaCodigoQR.class);
        pulsarBoton(qr, "Escanear DNI");
        BarcodeCaptureActivity escaner = siguiente(BarcodeCaptureActivity.class);
        // The raw barcode text goes into the scanner's text field, and accepting returns it to the
        // QR screen through devolver.
        escribir(escaner, BarcodeCaptureActivity.ID_TEXTO, "00412345678@MARTINEZ@JUAN@M@30111222@B@17/05/1983@12/03/2015");
        pulsar(escaner, BarcodeCaptureActivity.ID_ACEPTAR);
        devolver(qr, escaner);

        AlertDialog dialogo = alerta();
        // The password is not shown; "Iniciar Sesion" signs in with it.
        assertEquals("Su Usuario es: juan", mensaje(dialogo));
        pulsarEn(dialogo, AlertDialog.BUTTON_NEGATIVE);
        // LoginPaciente opens with the recovered user filled in and moves on to Principal with no
        // tap here.
        LoginPaciente login = siguiente(LoginPaciente.class);
        assertEquals("juan", texto(login, R.id.txtUsuario));
        assertEquals("Juan", texto(siguiente(Principal.class), R.id.txtNombre));
    }

    @Test
    public void cambiarContraseñaDesdeLaRecomendacion() {
        Principal principal = iniciarSesion("sofia", "sofia");
        // Signing in with this account raises the recommendation dialog first.
        AlertDialog recomendacion = alerta();
        assertEquals("Cambio Contraseña Recomendado", shadowOf(recomendacion).getTitle());
        pulsarEn(recomendacion, AlertDialog.BUTTON_POSITIVE);
        CambiarContrasena cambio = siguiente(CambiarContrasena.class);
        escribir(cambio, R.id.txtContraseñaActual, "sofia");
        escribir(cambio, R.id.txtContraseñaNueva, "lopez2024");
        // The repeat differs from the new password so that the mismatch error comes first.
        escribir(cambio, R.id.txtContraseñaNuevaRepetir, "lopez2025");
        pulsar(cambio, R.id.btnCambiarContraseña);
        assertEquals("Las contraseñas nuevas no coinciden", mensaje(alerta()));
        pulsarEn(alerta(), AlertDialog.BUTTON_POSITIVE);
        escribir(cambio, R.id.txtContraseñaNuevaRepetir, "lopez2024");
        pulsar(cambio, R.id.btnCambiarContraseña);

        PreguntaSeguridadWizzard pregunta = siguiente(PreguntaSeguridadWizzard.class);
        // The security step is answered by choosing the mail method and giving that same mail as
        // the answer.
        elegir(pregunta.findViewById(R.id.pnlMetodosSeguridad), "sofia.lopez@correo.test");
        escribir(pregunta, R.id.txtRespuesta, "sofia.lopez@correo.test");
        pulsar(pregunta, R.id.btnVerificar);
        // The verification result goes back to CambiarContrasena, which then reports success.
        devolver(cambio, pregunta);
        assertEquals("La contraseña a sido Modificada Correctamente", mensaje(alerta()));
        pulsarEn(alerta(), AlertDialog.BUTTON_POSITIVE);
        devolver(principal, cambio);

        // The new password must reach the internal user file and the static usr of both services.
        // A stale copy would keep the old password.
        assertEquals("lopez2024", UsuarioBD.leerArchivo(RuntimeEnvironment.getApplication().getFilesDir()).getUsr().getContraseña());
        assertEquals("lopez2024", ServicioNotificacionesFiltrado.usr.getUsr().getContraseña());
        assertEquals("lopez2024", ServicioAdView.usr.getUsr().getContraseña());

        LoginPaciente login = abrir(LoginPaciente.class, new Intent());
        escribir(login, R.id.txtUsuario, "sofia");
        escribir(login, R.id.txtPassword, "sofia");
        pulsar(login, R.id.btnIngresar);
        // The old password is now rejected, and the new one signs in.
        assertEquals("Error: Usuario o contraseña incorrectos", mensaje(alerta()));
        pulsarEn(alerta(), AlertDialog.BUTTON_POSITIVE);
        escribir(login, R.id.txtPassword, "lopez2024");
        pulsar(login, R.id.btnIngresar);
        assertEquals("Sofia", texto(siguiente(Principal.class), R.id.txtNombre));
    }
}
