package persistencia.mercadopago;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Persona;
import entidad.mercadopago.TransaccionMercadoPago;
import entidad.pagoonline.PagoOnline;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class MercadoPagoDAL {

    private static String url=Propiedades.getUrlConexionWSTurnero()+"/WSMercadoPago/";

    /**
     * Unlike ConfiguracionMercadoPagoDAL, exceptions from the call or from parsing reach the
     * caller. Null is returned only when the response itself is null.
     */
    public static TransaccionMercadoPago generarSolicitudPagoOnline(Persona autenticado, int sucursalId, PagoOnline pago, int configuracionMercadoPagoId, String email, String celular, String dni)throws Exception{

        ArrayList<Parametro> param=new ArrayList<Parametro>();
        param.add(new Parametro("usuario",autenticado.getUsr().getNombreUsuario()));
        param.add(new Parametro("contraseña",autenticado.getUsr().getContraseña()));
        param.add(new Parametro("sistema",Propiedades.sistema));
        param.add(new Parametro("clienteId",Propiedades.clienteId));
        // sucursalId and configuracionMercadoPagoId are ints, so they are always sent. A value of
        // 0 goes out as is, not omitted.
        param.add(new Parametro("sucursalId",sucursalId));
        param.add(new Parametro("emailDestinatario",email));
        param.add(new Parametro("celularDestinatario",celular));
        param.add(new Parametro("dniDestinatario",dni));
        param.add(new Parametro("configuracionMercadoPagoId",configuracionMercadoPagoId));

        // pagoOnlineId is sent only when a payment is given, so the request can go out without
        // one.
        if(pago != null){
            param.add(new Parametro("pagoOnlineId", pago.getCodigo()));
        }
        TransaccionMercadoPago resultado=null;
        System.out.println("-----------WSMercadoPago generarSolicitudPago------------");
        System.out.println("url: "+url);

        // Masking works by matching the name "contraseña". Any other sensitive parameter added to
        // this list would be logged.
        for(int i =0;i<param.size();i++){
            // la contraseña no se muestra en el log
            Object valor = "contraseña".equals(param.get(i).getNombreParametro()) ? "****" : param.get(i).getValor();
            System.out.println(param.get(i).getNombreParametro()+": "+valor);
        }
        System.out.println("-----------------------------------------------------");


        String resultadoHttp=WebServiceUtils.llamadaHTTP(url, "generarSolicitudPagoOnline", param);
        System.out.println("Resultado: "+resultadoHttp);

        if(resultadoHttp!=null){
            resultado = (TransaccionMercadoPago) WebServiceUtils.serializarObjeto(resultadoHttp, new TypeReference<TransaccionMercadoPago>(){});
        }
        return resultado;
    }

    /**
     * Returns true only when the response text is "true", ignoring case. A null response or any
     * other text gives false.
     */
    public static boolean registrarEstadoPago(Persona autenticado, int transaccionMercadoPagoId, String estadoPago, PagoOnline pago)throws Exception{

        ArrayList<Parametro> param=new ArrayList<Parametro>();
        param.add(new Parametro("usuario",autenticado.getUsr().getNombreUsuario()));
        param.add(new Parametro("contraseña",autenticado.getUsr().getContraseña()));
        param.add(new Parametro("sistema",Propiedades.sistema));
        param.add(new Parametro("clienteId",Propiedades.clienteId));
        param.add(new Parametro("transaccionMercadoPagoId",transaccionMercadoPagoId));
        param.add(new Parametro("estadoPago",estadoPago));

        // As in generarSolicitudPagoOnline, pagoOnlineId is optional and omitted for a null pago.
        if(pago != null){
            param.add(new Parametro("pagoOnlineId", pago.getCodigo()));
        }
        System.out.println("-----------WSMercadoPago registrarEstadoPago------------");
        System.out.println("url: "+url);

        boolean ret=false;
        for(int i =0;i<param.size();i++){
            // la contraseña no se muestra en el log
            Object valor = "contraseña".equals(param.get(i).getNombreParametro()) ? "****" : param.get(i).getValor();
            System.out.println(param.get(i).getNombreParametro()+": "+valor);
        }
        System.out.println("-----------------------------------------------------");


        String resultadoHttp=WebServiceUtils.llamadaHTTP(url, "registrarEstadoPago", param);
        System.out.println("Resultado: "+resultadoHttp);

        if(resultadoHttp!=null){
            try{
                ret=Boolean.parseBoolean(resultadoHttp);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }
}
