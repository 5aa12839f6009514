package negocio;

import entidad.Persona;

import persistencia.SmsDAL;

public class SmsBLL {

    /**
     * Despite the name, this sends an SMS: the operation called is
     * insertarSmsRecuperacionContraseña.
     */
    public static void insertarMailRecuperacionContraseña(Persona persona, String telefono) throws Exception {
        SmsDAL.insertarMailRecuperacionContraseña(persona, telefono);
    }

}
