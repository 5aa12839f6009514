package auxiliares;

/**
 * Name/value pair sent by every DAL: the name is the JSON key or SOAP property, the value is sent
 * as is.
 */
public class Parametro {

    private String nombreParametro;
    private Object valor;

    public Parametro(String nombreParametro, Object valor) {
        this.nombreParametro = nombreParametro;
        this.valor = valor;
    }

    public String getNombreParametro() {
        return nombreParametro;
    }

    public Object getValor() {
        return valor;
    }
}
