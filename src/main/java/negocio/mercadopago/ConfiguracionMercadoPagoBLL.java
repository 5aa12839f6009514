/*
 * Passes a request for a person's payment configuration at a branch straight to the persistence
 * layer, adding no logic or error handling.
 */
package negocio.mercadopago;

import entidad.Persona;
import entidad.Sucursal;
import entidad.mercadopago.ConfiguracionMercadoPago;

import persistencia.mercadopago.ConfiguracionMercadoPagoDAL;

public class ConfiguracionMercadoPagoBLL {

	public static ConfiguracionMercadoPago traerConfiguracionMercadoPago(Persona persona, Sucursal sucursal) throws Exception {
		return ConfiguracionMercadoPagoDAL.traerConfiguracionMercadoPago(persona, sucursal);
	}

}
