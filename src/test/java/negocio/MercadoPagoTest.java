/*
 * Pays a patient's appointment with Mercado Pago through the business layer and checks that the
 * amount owed drops to zero. The steps follow the payment flow in order: find the appointment and
 * what is owed, read the branch's configuration, create the online payment and its transaction,
 * and register the approved state. A user who does not own the transaction is then refused.
 */
package negocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bussines.Propiedades;

import entidad.Persona;
import entidad.Sucursal;
import entidad.Turno;
import entidad.mercadopago.ConfiguracionMercadoPago;
import entidad.mercadopago.TransaccionMercadoPago;
import entidad.pagoonline.PagoOnline;

import negocio.mercadopago.ConfiguracionMercadoPagoBLL;
import negocio.mercadopago.MercadoPagoBLL;

import org.junit.BeforeClass;
import org.junit.Test;

import persistencia.TurnosDAL;
import persistencia.pagoonline.PagoOnlineDAL;

/**
 * A patient's turno paid with Mercado Pago through the business layer, against the backend stand-in.
 */
public class MercadoPagoTest {

    @BeforeClass
    public static void iniciar() throws Exception {
        Backend.iniciar();
    }

    @Test
    public void solicitudDePagoAprobadaSaldaElTurno() throws Exception {
        // Overrides the system id set by Backend.iniciar; being static, the new value stays for
        // the rest of the JVM.
        Propiedades.sistema = 2;
        Persona juan = Backend.ingresar("juan", "juan1234");
        Sucursal central = new Sucursal();
        central.setCodigo(1);
        // Appointment 2 must be among juan's, otherwise get throws.
        Turno turno = TurnosDAL.traerTurnosPaciente(juan, null).stream().filter(t -> t.getCodigo() == 2).findFirst().get();
        assertTrue(TurnosDAL.obtenerMontoAbonarTurno(juan, turno) > 0);

        ConfiguracionMercadoPago configuracion = ConfiguracionMercadoPagoBLL.traerConfiguracionMercadoPago(juan, central);
        assertEquals("TEST-publica-sucursal-1", configuracion.getMercadoPagoPublicKey());
        // The online payment is created for this branch and appointment, and is the one the
        // transaction and the approval refer to.
        PagoOnline pago = PagoOnlineDAL.generarPagoOnline(juan, central, turno);
        // The id of the configuration read above ties the transaction to that branch's account.
        TransaccionMercadoPago transaccion = MercadoPagoBLL.generarSolicitudPagoOnline(juan, configuracion.getSucursalId(), pago,
                configuracion.getConfiguracionMercadoPagoId(), "juan.martinez@correo.test", "3515551234", "30111222");
        assertTrue(transaccion.getCodigo() > 0);
        assertFalse(transaccion.getMercadoPagoPreferenceId().isEmpty());

        // Registering "approved" settles the appointment, so the amount owed then reads 0
        // (compared with a zero delta).
        assertTrue(MercadoPagoBLL.registrarEstadoPago(juan, transaccion.getCodigo(), "approved", pago));
        assertEquals(0, TurnosDAL.obtenerMontoAbonarTurno(juan, turno), 0);
        // A transaction of someone else is refused, and the refusal comes back as false.
        assertFalse(MercadoPagoBLL.registrarEstadoPago(Backend.ingresar("sofia", "sofia"), transaccion.getCodigo(), "rejected", null));
    }
}
