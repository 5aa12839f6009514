/*
 * Fetches a person's attachments for one report by delegating to AnexoInformeDAL, letting its
 * exceptions reach the caller.
 */
package negocio;

import entidad.AnexoInforme;
import entidad.Informe;
import entidad.Persona;

import java.util.ArrayList;

import persistencia.AnexoInformeDAL;

public class AnexoInformeBLL {

    public static ArrayList<AnexoInforme> traerTodos(Persona persona, Informe informe) throws Exception {
        return AnexoInformeDAL.traerTodos(persona, informe);
    }

}
