/*
 * Forwards online-payment calls to the persistence layer: generating a payment request passes
 * through unchanged, while recording a payment status absorbs any failure.
 */
package negocio.mercadopago;

import entidad.Persona;
import entidad.mercadopago.TransaccionMercadoPago;
import entidad.pagoonline.PagoOnline;

import persistencia.mercadopago.MercadoPagoDAL;

public class MercadoPagoBLL {

	public static TransaccionMercadoPago generarSolicitudPagoOnline(Persona persona, int sucursalId,
			PagoOnline pagoOnline, int turnoId, String nombrePersona, String tipoDocumento,
			String numeroDocumento) throws Exception {
		return MercadoPagoDAL.generarSolicitudPagoOnline(persona, sucursalId, pagoOnline, turnoId, nombrePersona, tipoDocumento, numeroDocumento);
	}

	public static boolean registrarEstadoPago(Persona persona, int sucursalId, String transaccionReferenciaId, PagoOnline pagoOnline) throws Exception {
		boolean exito = false;
		// Any exception from the persistence call is printed and not rethrown, so false covers
		// both a refused update and a failed call.
		try {
			exito = MercadoPagoDAL.registrarEstadoPago(
					persona,
					sucursalId,
					transaccionReferenciaId,
					pagoOnline);
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		return exito;
	}

}
