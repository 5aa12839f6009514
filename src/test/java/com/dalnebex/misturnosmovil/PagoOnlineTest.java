/*
 * Tests paying a turno from its details screen. Every test taps through detallesTurno, pagar,
 * elegir and confirmacion: sign-in, the turno list, the checkout screen, the payment-method popup
 * and the confirmation dialog, each waiting for its screen to finish loading. After confirming,
 * the outcome is read from the final alert dialog and then checked on the server through the
 * persistence classes and the test server's mail outbox. Server-side changes made between steps,
 * such as spending the credit on another payment, go through those same classes.
 */
package com.dalnebex.misturnosmovil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mercadopago.android.px.core.CheckoutActivity;
import com.mercadopago.android.px.core.CheckoutPago;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import AuxiliaresListaEntidad.ItemTurno;
import entidad.Persona;
import entidad.Sucursal;
import entidad.Turno;
import entidad.pagoonline.FormaPago;
import entidad.pagoonline.PagoOnline;
import negocio.Backend;
import persistencia.PacienteDAL;
import persistencia.TurnosDAL;
import persistencia.pagoonline.PagoOnlineDAL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying a turno online from its details: the order with its discount and the credit, the payment
 * methods, the mail and mobile confirmed, then the payment with credit (or another method the
 * server takes) and with the Mercado Pago checkout stand-in.
 */
public class PagoOnlineTest extends PruebaApp {

    /**
     * Worked numbers: the 1500 turno gets a 150 discount for a 1350 total; the 1500 credit covers
     * it and leaves 150, and nothing remains owed on turno 2.
     */
    @Test
    public void pagaElTurnoConSuCredito() throws Exception {
        // Turno 2's details show the full 1500 before any discount.
        DetallesTurno detalles = detallesTurno(2);
        assertEquals("Total a pagar $ 1500.0", texto(detalles, R.id.txtPrecioTurno));
        FinalizarCompra compra = pagar(detalles);
        assertEquals("$1500.0", texto(compra, R.id.txtCostoProductos));
        assertEquals("-150.0", texto(compra, R.id.txtDescuento));
        assertEquals("$1350.0", texto(compra, R.id.txtTotal));
        assertEquals("Credito disponible $1500.0", texto(compra, R.id.txtCreditoDisponible));
        ListView lineas = compra.findViewById(R.id.listViewProductos);
        // The one order row shows the description, the list price in parentheses and the
        // discounted price.
        assertEquals(Arrays.asList("Consulta de clinica medica | ($1500.0) | $1350.0"), filas(lineas));

        // The popup lists the four methods in this order, and the credit is picked.
        assertEquals(Arrays.asList("Efectivo en la sucursal", "Mercado Pago", "Transferencia bancaria", "Credito disponible"),
                elegir(compra, "Credito disponible"));
        Dialog confirmacion = confirmacion(compra);
        // The dialog asks for the discounted 1350 and comes filled in with the patient's mail and
        // mobile.
        assertEquals("El monto a abonar es $1350.0", textos(confirmacion.findViewById(R.id.txtMontoAbonar)));
        assertEquals("juan.martinez@correo.test", textos(confirmacion.findViewById(R.id.txtMail)));
        assertEquals("3515551234", textos(confirmacion.findViewById(R.id.txtCelular)));
        ((EditText) confirmacion.findViewById(R.id.txtMail)).setText("juan@otro.test");
        // The mail is changed before confirming; the outbox check at the end shows the edited
        // address was used.
        confirmacion.findViewById(R.id.btnConfirmar).performClick();

        // Handing the checkout's result back to the details screen makes it show the outcome and
        // hide the payment panel.
        devolver(detalles, compra);
        assertResultado("Compra Realizada con Exito", "Se desconto el importe de su credito.");
        assertEquals(View.GONE, detalles.findViewById(R.id.pnlPagoTurno).getVisibility());
        Persona juan = Backend.ingresar("juan", "juan1234");
        // 1500 of credit minus the 1350 paid leaves 150.
        assertEquals(150f, PacienteDAL.obtenerCreditoDisponible(juan, sucursal()), 0.001f);
        assertEquals(0f, TurnosDAL.obtenerMontoAbonarTurno(juan, turno(2)), 0.001f);
        // The receipt went to the mail typed in the dialog.
        assertTrue(buzon().contains("juan@otro.test"));
    }

    /** The credit is spent from another device meanwhile: the server refuses, and a retry with another method goes. */
    @Test
    public void elServidorRechazaElCreditoYSeReintentaConOtraForma() throws Exception {
        DetallesTurno detalles = detallesTurno(2);
        FinalizarCompra compra = pagar(detalles);
        elegir(compra, "Credito disponible");
        // The description of the payment being built is read from the screen's private field, to
        // compare with the retried one later.
        String descripcion = ((PagoOnline) campo(compra, "pagoOnline")).getDescripcion();
        Persona juan = Backend.ingresar("juan", "juan1234");
        // Pays turno 1 on the server with method code 5 while the screen still offers the credit;
        // the refusal below shows only 150 left against 1350 to pay.
        PagoOnline otroTurno = PagoOnlineDAL.generarPagoOnline(juan, null, turno(1));
        otroTurno.setFormaPago(new FormaPago());
        otroTurno.getFormaPago().setCodigo(5);
        PagoOnlineDAL.actualizarPagoOnline(juan, otroTurno, null, null);

        confirmacion(compra).findViewById(R.id.btnConfirmar).performClick();
        // The confirmation runs behind a progress dialog; the answer can be read once a different
        // dialog is the latest.
        esperarHasta(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Error: Credito insuficiente: disponible $150, a abonar $1350", mensajeDialogo());
        aceptarDialogo();

        // The checkout screen stays open after the refusal, so another method can be chosen and
        // confirmed.
        elegir(compra, "Transferencia bancaria");
        confirmacion(compra).findViewById(R.id.btnConfirmar).performClick();
        devolver(detalles, compra);
        assertResultado("Compra Realizada con Exito", "Le enviamos los datos para transferir.");
        // The retried payment keeps the first description with the new method's name appended
        // after " - ".
        assertEquals(descripcion + " - Transferencia bancaria", ((PagoOnline) campo(compra, "pagoOnlineResult")).getDescripcion());
        // Turno 2 still owes the same 1500 it owed before.
        assertEquals(1500f, TurnosDAL.obtenerMontoAbonarTurno(juan, turno(2)), 0.001f);
    }

    /** The checkout stand-in answers unpaid; only with the test's switch it answers paid. */
    @Test
    public void pagaConMercadoPago() throws Exception {
        DetallesTurno detalles = detallesTurno(2);
        FinalizarCompra compra = pagar(detalles);
        elegir(compra, "Mercado Pago");
        Dialog confirmacion = confirmacion(compra);
        confirmacion.findViewById(R.id.btnConfirmar).performClick();
        CheckoutActivity checkout = siguiente(CheckoutActivity.class);
        // The confirmation dialog closes as soon as the checkout opens.
        assertFalse(confirmacion.isShowing());
        pulsar(checkout, CheckoutActivity.ID_PAGAR);
        // The checkout's answer goes back to the purchase screen, which then shows the progress
        // and the outcome.
        devolver(compra, checkout);
        esperarHasta(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Lo sentimos, el pago no se realizo (estado: rejected)", mensajeDialogo());
        // After a rejection the purchase screen stays open, so the user can try again.
        assertFalse(compra.isFinishing());
        Persona juan = Backend.ingresar("juan", "juan1234");
        // The rejected payment can no longer change: updating it with another method on the server
        // throws.
        PagoOnline rechazado = (PagoOnline) campo(compra, "pagoOnline");
        rechazado.setFormaPago(new FormaPago());
        rechazado.getFormaPago().setCodigo(1);
        try {
            PagoOnlineDAL.actualizarPagoOnline(juan, rechazado, null, null);
            // fail throws an AssertionError, which is an Error, not an Exception, so the catch
            // below does not swallow it if no exception was thrown.
            fail();
        } catch (Exception e) {
            assertEquals("El pago ya esta Rechazado", e.getMessage());
        }

        // The finally block sets the checkout back to rejecting even if a step fails, so later
        // tests start from the rejecting answer.
        CheckoutPago.aprobar();
        try {
            // A new purchase from the same details screen, since the first one ended rejected.
            compra = pagar(detalles);
            elegir(compra, "Mercado Pago");
            confirmacion(compra).findViewById(R.id.btnConfirmar).performClick();
            checkout = siguiente(CheckoutActivity.class);
            pulsar(checkout, CheckoutActivity.ID_PAGAR);
            devolver(compra, checkout);
            // Two hand-backs: the checkout to the purchase screen, then the purchase screen to the
            // details.
            devolver(detalles, compra);
        } finally {
            CheckoutPago.rechazar();
        }
        // The outcome message names the card method.
        assertResultado("Compra Realizada con Exito", "Tarjeta de credito o debito");
        assertEquals(0f, TurnosDAL.obtenerMontoAbonarTurno(juan, turno(2)), 0.001f);
        assertTrue(buzon().contains("abonado con Mercado Pago"));
    }

    // ---------------------------------------------------------------- steps

    /** From the app's start: sign in, "Mis Turnos", the turno with that code. */
    private static DetallesTurno detallesTurno(int codigo) {
        // Each call signs in again from the app's start.
        Principal principal = iniciarSesion("juan", "juan1234");
        pulsarBoton(principal, "Mis Turnos");
        VentanaTurnos turnos = siguiente(VentanaTurnos.class);
        ListView lista = turnos.findViewById(R.id.listaProductos);
        esperarHasta(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        // Clicks every row with that code and does not stop at the first; if none matches,
        // siguiente below has no details screen to take.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (((ItemTurno) lista.getAdapter().getItem(i)).getTurno().getCodigo() == codigo) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
            }
        }
        DetallesTurno detalles = siguiente(DetallesTurno.class);
        // the location permission the map asks for stays unanswered
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The payment panel appears only once the turno's amount has loaded.
        esperarHasta(() -> detalles.findViewById(R.id.pnlPagoTurno).getVisibility() == View.VISIBLE);
        return detalles;
    }

    /** "Pagar" on the turno: FinalizarCompra with its order and the credit loaded. */
    private static FinalizarCompra pagar(DetallesTurno detalles) {
        pulsarBoton(detalles, "Pagar");
        FinalizarCompra compra = siguiente(FinalizarCompra.class);
        // Ready when the credit line is visible and the latest dialog, the loading one, has
        // closed.
        esperarHasta(() -> compra.findViewById(R.id.txtCreditoDisponible).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
        return compra;
    }

    /** Opens the payment-method popup, picks the one named and returns the names it listed. */
    private static List<String> elegir(FinalizarCompra compra, String forma) {
        pulsarBoton(compra, "Forma de Pago");
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView lista = popup.findViewById(R.id.listViewFormasPago);
        // The methods load into the popup's list asynchronously.
        esperarHasta(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        List<String> nombres = filas(lista);
        pulsarFila(lista, forma);
        // Picking a method closes the popup; the test then waits until the latest dialog is closed
        // too.
        assertFalse(popup.isShowing());
        esperarHasta(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The chosen method's name is shown on the checkout screen.
        assertEquals(forma, texto(compra, R.id.txtSeleccionFormaPago));
        return nombres;
    }

    /** "Realizar Pago": the dialog confirming the amount, mail and mobile. */
    private static Dialog confirmacion(FinalizarCompra compra) {
        pulsarBoton(compra, "Realizar Pago");
        Dialog dialogo = dialogo();
        // The dialog must have a confirm button; the callers tap it next.
        assertTrue(dialogo.findViewById(R.id.btnConfirmar) != null);
        return dialogo;
    }

    private static void assertResultado(String titulo, String texto) {
        // Waits until an alert dialog is showing, then checks its title and message.
        esperarHasta(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(titulo, shadowOf(dialogo).getTitle().toString());
        assertEquals(texto, mensajeDialogo());
    }

    private static Object campo(Object objeto, String nombre) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones; setAccessible lets a private one be read.
        Field campo = objeto.getClass().getDeclaredField(nombre);
        campo.setAccessible(true);
        return campo.get(objeto);
    }

    /**
     * A Turno with only its code set, the only field these lookups are given.
     */
    private static Turno turno(int codigo) {
        Turno turno = new Turno();
        turno.setCodigo(codigo);
        return turno;
    }

    /**
     * Branch 1, the one whose credit the tests read.
     */
    private static Sucursal sucursal() {
        Sucursal sucursal = new Sucursal();
        sucursal.setCodigo(1);
        return sucursal;
    }

    private static String buzon() throws Exception {
        // The path starts with /, so resolving it keeps only the scheme, host and port of the
        // server's base URL; the whole outbox is read as UTF-8 for the substring checks.
        try (InputStream in = URI.create(System.getProperty("misturnos.urlConexionWSTurnero")).resolve("/buzon").toURL().openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
