/*
 * Lets each test class run against a freshly seeded backend in the same JVM. iniciar must run
 * before any login, because it fixes the service URLs and the system and client ids that later
 * calls use. ingresar then signs in through the business layer and returns the person it
 * validates.
 */
package negocio;

import bussines.Propiedades;

import entidad.Persona;
import entidad.Usuario;

import java.net.HttpURLConnection;
import java.net.URI;

import servidor.ServidorBackend;

/**
 * Starts the backend stand-in in this JVM (on the port of its properties, set before any DAL
 * loads), reloads its seed data, and signs in as the clinic's desktop program.
 */
public class Backend {

    public static void iniciar() throws Exception {
        // Both URLs are set together and only when none was given, so values passed on the command
        // line take precedence.
        if (System.getProperty("misturnos.urlConexionWSTurnero") == null) {
            System.setProperty("misturnos.urlConexionWSTurnero", "http://127.0.0.1:18089/WebServices/WebServiceMisTurnosMovil/");
            System.setProperty("misturnos.urlConexionWSSms", "http://127.0.0.1:18089/WebServices/WebServiceSmsMasivo/");
        }
        ServidorBackend.iniciarSegunPropiedades();
        HttpURLConnection conexion = (HttpURLConnection) URI.create(System.getProperty("misturnos.urlConexionWSTurnero"))
                .resolve("/reiniciar").toURL().openConnection();
        conexion.setRequestMethod("POST");
        // Anything other than 200 stops the test class early, instead of letting tests run against
        // stale data.
        if (conexion.getResponseCode() != 200) {
            throw new IllegalStateException("El backend no se reinicio: " + conexion.getResponseCode());
        }
        // These static values stay set for every later call in the JVM; a test can override them,
        // as MercadoPagoTest does with sistema.
        Propiedades.sistema = 3;
        Propiedades.clienteId = 1;
    }

    public static Persona ingresar(String nombreUsuario, String contraseña) throws Exception {
        Usuario usuario = new Usuario();
        usuario.setNombreUsuario(nombreUsuario);
        usuario.setContraseña(contraseña);
        Persona persona = new Persona();
        persona.setUsr(usuario);
        // Returns whatever the validation gives back for these credentials; the second argument is
        // passed as null.
        return UsuarioBLL.validarUsuario(persona, null);
    }
}
