package persistencia.pagoonline;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.Persona;
import entidad.Sucursal;
import entidad.Turno;
import entidad.pagoonline.PagoOnline;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class PagoOnlineDAL {

    private static String url=Propiedades.getUrlConexionWSTurnero()+"/WSPagoOnline/";

    /**
     * sucursal and turno are each optional and are omitted from the request when null. A null
     * response gives null, and exceptions propagate.
     */
    public static PagoOnline generarPagoOnline(Persona autenticado, Sucursal sucursal, Turno turno)throws Exception{

        ArrayList<Parametro> param=new ArrayList<Parametro>();
        param.add(new Parametro("usuario",autenticado.getUsr().getNombreUsuario()));
        param.add(new Parametro("contraseña",autenticado.getUsr().getContraseña()));
        param.add(new Parametro("sistema",Propiedades.sistema));
        param.add(new Parametro("clienteId",Propiedades.clienteId));

        if(sucursal != null)
            param.add(new Parametro("sucursalId", sucursal.getCodigo()));

        if(turno != null)
            param.add(new Parametro("turnoId", turno.getCodigo()));

        PagoOnline resultado=null;
        System.out.println("-----------WSPagoOnline generarPagoOnline------------");
        System.out.println("url: "+url);

        for(int i =0;i<param.size();i++){
            // la contraseña no se muestra en el log
            Object valor = "contraseña".equals(param.get(i).getNombreParametro()) ? "****" : param.get(i).getValor();
            System.out.println(param.get(i).getNombreParametro()+": "+valor);
        }
        System.out.println("-----------------------------------------------------");


        String resultadoHttp=WebServiceUtils.llamadaHTTP(url, "generarPagoOnline", param);

        if(resultadoHttp!=null){
            resultado = (PagoOnline) WebServiceUtils.serializarObjeto(resultadoHttp, new TypeReference<PagoOnline>(){});
        }
        return resultado;
    }

    /**
     * The whole payment goes as one JSON string under "objeto". A new default ObjectMapper builds
     * it, so the fields sent follow PagoOnline's Jackson-visible properties.
     */
    public static PagoOnline actualizarPagoOnline(Persona autenticado, PagoOnline pago, String email, String celular)throws Exception{
        //serializar objeto
        ObjectMapper objectMapper = new ObjectMapper();
        String json = objectMapper.writeValueAsString(pago);

        //agregar parametros para el request
        ArrayList<Parametro> param=new ArrayList<Parametro>();
        param.add(new Parametro("usuario",autenticado.getUsr().getNombreUsuario()));
        param.add(new Parametro("contraseña",autenticado.getUsr().getContraseña()));
        param.add(new Parametro("sistema",Propiedades.sistema));
        param.add(new Parametro("clienteId",Propiedades.clienteId));
        param.add(new Parametro("objeto",json));
        // A blank or whitespace-only email or phone is not sent at all. A non-blank value is sent
        // untrimmed.
        if(email != null && !email.trim().isEmpty())
            param.add(new Parametro("emailModificado",email));
        if(celular!= null && !celular.trim().isEmpty())
            param.add(new Parametro("celularModificado", celular));

        PagoOnline resultado=null;
        System.out.println("-----------WSPagoOnline registrarPagoOnline------------");
        System.out.println("url: "+url);

        for(int i =0;i<param.size();i++){
            // la contraseña no se muestra en el log
            Object valor = "contraseña".equals(param.get(i).getNombreParametro()) ? "****" : param.get(i).getValor();
            System.out.println(param.get(i).getNombreParametro()+": "+valor);
        }
        System.out.println("-----------------------------------------------------");


        // The log header above says registrarPagoOnline, but the remote operation called is
        // actualizarPagoOnline.
        String resultadoHttp=WebServiceUtils.llamadaHTTP(url, "actualizarPagoOnline", param);

        if(resultadoHttp!=null){
            resultado = (PagoOnline) WebServiceUtils.serializarObjeto(resultadoHttp, new TypeReference<PagoOnline>(){});
        }
        return resultado;
    }
}
