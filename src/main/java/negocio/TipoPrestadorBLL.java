/*
 * Lists the TipoPrestador entries of a sucursal by delegating directly to TipoPrestadorDAL.
 */
package negocio;

import entidad.Persona;
import entidad.TipoPrestador;

import java.util.ArrayList;

import persistencia.TipoPrestadorDAL;

public class TipoPrestadorBLL {

    public static ArrayList<TipoPrestador> traerTodos(Persona persona, int sucursal) {
        return TipoPrestadorDAL.traerTodos(persona, sucursal);
    }

}
