/*
 * Inserts two kinds of mail through MailDAL: a password-recovery mail to a given address, which
 * may throw, and a suggestion with subject and body.
 */
package negocio;

import entidad.Persona;

import persistencia.MailDAL;

public class MailBLL {

    public static void insertarMailRecuperacionContraseña(Persona persona, String email) throws Exception {
        MailDAL.insertarMailRecuperacionContraseña(persona, email);
    }

    public static void insertarMailSugerencia(Persona persona, String asunto, String mensaje) {
        MailDAL.insertarMailSugerencia(persona, asunto, mensaje);
    }

}
