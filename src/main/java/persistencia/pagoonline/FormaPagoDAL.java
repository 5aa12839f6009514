package persistencia.pagoonline;

import auxiliares.Parametro;

import bussines.Propiedades;

import com.fasterxml.jackson.core.type.TypeReference;

import entidad.Persona;
import entidad.Sucursal;
import entidad.pagoonline.FormaPago;

import java.util.ArrayList;

import utils.WebServiceUtils;

public class FormaPagoDAL {
    private static String url=Propiedades.getUrlConexionWSTurnero()+"/WSFormaPago/";

    /**
     * Returns null, not an empty list, when the response is null. Exceptions from the call or from
     * parsing propagate to the caller.
     */
    public static ArrayList<FormaPago> traerTodos(Persona autenticado, Sucursal sucursal)throws Exception{

        ArrayList<Parametro> param=new ArrayList<Parametro>();
        param.add(new Parametro("usuario",autenticado.getUsr().getNombreUsuario()));
        param.add(new Parametro("contraseña",autenticado.getUsr().getContraseña()));
        param.add(new Parametro("sistema",Propiedades.sistema));
        param.add(new Parametro("clienteId",Propiedades.clienteId));

        // Without a sucursal no sucursalId is sent, so the request carries no branch filter.
        if(sucursal != null){
            param.add(new Parametro("sucursalId",sucursal.getCodigo()));
        }

        ArrayList<FormaPago> resultado=null;
        System.out.println("-----------WSFormaPago traerTodos------------");
        System.out.println("url: "+url);

        for(int i =0;i<param.size();i++){
            // la contraseña no se muestra en el log
            Object valor = "contraseña".equals(param.get(i).getNombreParametro()) ? "****" : param.get(i).getValor();
            System.out.println(param.get(i).getNombreParametro()+": "+valor);
        }
        System.out.println("-----------------------------------------------------");


        // The remote operation is named "traer", not "traerTodos". Keep it in step with the
        // service if it is renamed.
        String resultadoHttp=WebServiceUtils.llamadaHTTP(url, "traer", param);

        if(resultadoHttp!=null){
            resultado = (ArrayList<FormaPago>) WebServiceUtils.serializarObjetoLista(resultadoHttp, new TypeReference<ArrayList<FormaPago>>(){});
        }
        return resultado;
    }
}
