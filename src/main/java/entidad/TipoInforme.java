/*
 * Serializable value holding a report model's numeric codigo and its nombreModelo; neither setter
 * checks its input, so a placeholder can carry any codigo, negative ones included.
 */
package entidad;

import java.io.Serializable;

/**
 * Report model. Informe.obtenerTipoInforme builds a placeholder with codigo -10 and "OTROS".
 */
public class TipoInforme implements Serializable {

    private int codigo;
    private String nombreModelo;

    public TipoInforme() {
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNombreModelo() {
        return nombreModelo;
    }

    public void setNombreModelo(String nombreModelo) {
        this.nombreModelo = nombreModelo;
    }
}
