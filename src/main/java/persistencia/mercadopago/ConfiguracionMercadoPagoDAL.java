package persistencia.mercadopago;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Persona;
import entidad.Sucursal;
import entidad.mercadopago.ConfiguracionMercadoPago;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class ConfiguracionMercadoPagoDAL {
    private static String url = Propiedades.getUrlConexionWSTurnero() + "/WSConfiguracionMercadoPago/";
    private static final boolean failOnUnknowProperties = false;

    /**
     * Errors from the call or from parsing are printed and swallowed here, so callers get null
     * instead of an exception. A null autenticado still throws, because it is read before the try.
     */
    public static ConfiguracionMercadoPago traerConfiguracionMercadoPago(Persona autenticado, Sucursal sucursal)throws Exception{

        ArrayList<Parametro> lista=new ArrayList<Parametro>();

        lista.add(new Parametro("usuario",autenticado.getUsr().getNombreUsuario()));
        lista.add(new Parametro("contraseña",autenticado.getUsr().getContraseña()));
        lista.add(new Parametro("sistema",Propiedades.sistema));
        lista.add(new Parametro("clienteId",Propiedades.clienteId));
        
        // With no sucursal the parameter is left out entirely rather than sent empty.
        if(sucursal != null)
            lista.add(new Parametro("sucursalId",sucursal.getCodigo()));

        System.out.println("==============ConfiguracionMercadoPagoDAL traerConfiguracionMercadoPago==============");
        System.out.println("URL: " + url);
        // The password is masked by parameter name only, so a new secret under any other name
        // would be printed in clear.
        for (int i=0;i<lista.size();i++) {
            // la contraseña no se muestra en el log
            Object valor = "contraseña".equals(lista.get(i).getNombreParametro()) ? "****" : lista.get(i).getValor();
            System.out.println(lista.get(i).getNombreParametro()+": "+valor);

        }
        System.out.println("==============***********************==============");

        ConfiguracionMercadoPago resultado=null;
        try{
            String res=WebServiceUtils.llamadaHTTP(url, "traerConfiguracionMercadoPago", lista);
            System.out.println("RESULTADO: \n"+res);
            if (res != null) {
                resultado = (ConfiguracionMercadoPago) WebServiceUtils.serializarObjeto(res, new TypeReference<ConfiguracionMercadoPago>(){},failOnUnknowProperties);
            }
        }catch(Exception e){
            e.printStackTrace();

        }
        return resultado;
    }
}
