package negocio.mercadopago;

import entidad.Persona;
import entidad.mercadopago.TransaccionMercadoPago;
import entidad.pagoonline.PagoOnline;

import persistencia.mercadopago.MercadoPagoDAL;

public class MercadoPagoBLL {

	/**
	 * Unlike registrarEstadoPago, failures here are not caught and reach the caller.
	 */
	public static TransaccionMercadoPago generarSolicitudPagoOnline(Persona persona, int sucursalId,
			PagoOnline pagoOnline, int configuracionMercadoPagoId, String email, String celular,
			String dni) throws Exception {
		return MercadoPagoDAL.generarSolicitudPagoOnline(persona, sucursalId, pagoOnline, configuracionMercadoPagoId, email, celular, dni);
	}

	/**
	 * Exceptions are printed and come back as false, so a failed call looks the same to the caller
	 * as a negative result.
	 */
	public static boolean registrarEstadoPago(Persona persona, int transaccionMercadoPagoId, String estadoPago, PagoOnline pagoOnline) throws Exception {
		boolean exito = false;
		try {
			exito = MercadoPagoDAL.registrarEstadoPago(
					persona,
					transaccionMercadoPagoId,
					estadoPago,
					pagoOnline);
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		return exito;
	}

}
