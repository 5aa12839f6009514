package entidad;

import java.io.Serializable;

/**
 * State of a turno. Codes the app checks: 1 pending to attend, 3 pending cancel, 10 pending
 * confirm; the name ("Pendiente", "Asistido", "Cancelado", "Reservado", "Pre Confirmado") is
 * compared too.
 */
public class EstadoTurno implements Serializable {

    private int codigo;
    private String nombre;

    public EstadoTurno() {
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
