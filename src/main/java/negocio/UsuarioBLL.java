/*
 * Each user-account operation passes straight through to UsuarioDAL: validating a login with
 * MetaDatos, changing a password given the old one, finding a Persona by user name, and recovering
 * a Usuario from a scanned QR message. Each method may throw whatever the DAL throws.
 */
package negocio;

import entidad.MetaDatos;
import entidad.Persona;
import entidad.Usuario;

import persistencia.UsuarioDAL;

public class UsuarioBLL {

    public static Persona validarUsuario(Persona persona, MetaDatos metaDatos) throws Exception {
        return UsuarioDAL.validarUsuario(persona, metaDatos);
    }

    public static boolean cambiarContraseñaUsuario(Persona persona, int codUsuario, String contrasenaVieja, String contrasenaNueva) throws Exception {
        return UsuarioDAL.cambiarContraseñaUsuario(persona, codUsuario, contrasenaVieja, contrasenaNueva);
    }

    public static Persona buscarUsuario(String nombre) throws Exception {
        return UsuarioDAL.buscarUsuario(nombre);
    }

    public static Usuario recuperarContraseñaEscaneoQR(String mensajeQR) throws Exception {
        return UsuarioDAL.recuperarContraseñaEscaneoQR(mensajeQR);
    }

}
