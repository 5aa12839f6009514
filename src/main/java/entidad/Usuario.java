/*
 * Serializable account record holding a numeric id, the login name, the password, the owning
 * client id and a display name. Every field is read and written through plain accessors with no
 * checks or conversion, so each getter returns exactly what its setter last received, or the
 * default 0 or null.
 */
package entidad;

import java.io.Serializable;

/**
 * Login account. Its credentials are sent with every backend call.
 */
public class Usuario implements Serializable {

    private int codigo;
    private String nombreUsuario;
    /**
     * Kept together with nombreUsuario as the credential pair; the setter accepts any string, null
     * included.
     */
    private String contraseña;
    /**
     * Id of the client the account belongs to.
     */
    private int cliente;
    private String nombreCompleto;

    public Usuario() {
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    public String getContraseña() {
        return contraseña;
    }

    public void setContraseña(String contraseña) {
        this.contraseña = contraseña;
    }

    public int getCliente() {
        return cliente;
    }

    public void setCliente(int cliente) {
        this.cliente = cliente;
    }

    public String getNombreCompleto() {
        return nombreCompleto;
    }

    public void setNombreCompleto(String nombreCompleto) {
        this.nombreCompleto = nombreCompleto;
    }
}
