/*
 * Inserts a password-recovery SMS for a phone number through SmsDAL, propagating its exceptions.
 */
package negocio;

import entidad.Persona;

import persistencia.SmsDAL;

public class SmsBLL {

    public static void insertarSmsRecuperacionContraseña(Persona persona, String telefono) throws Exception {
        SmsDAL.insertarSmsRecuperacionContraseña(persona, telefono);
    }

}
