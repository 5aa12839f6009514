/*
 * Holds the texts of one Notificacion for a list row, plus the Notificacion itself;
 * createItemNotificacion fills it from the entity, and ItemNotificacionAdapter reads asunto,
 * mensaje and fecha back for display.
 */
package AuxiliaresListaEntidad;

import entidad.Notificacion;

/**
 * One row of a notification list. As in VentanaNotificaciones.actualizarResumen, identificador is
 * left empty.
 */
public class ItemNotificacion {

    private int id;
    private String identificador;
    private String mensaje;
    private String asunto;
    private String fecha;
    private Notificacion notificacion;

    public ItemNotificacion(int id, String identificador, String mensaje, String asunto, String fecha, Notificacion notificacion) {
        this.id = id;
        this.identificador = identificador;
        this.mensaje = mensaje;
        this.asunto = asunto;
        this.fecha = fecha;
        this.notificacion = notificacion;
    }

    /**
     * Id comes from getCodigo, mensaje and asunto are copied as returned, and fecha is stored as
     * already formatted text; a null notificacion throws NullPointerException.
     */
    public static ItemNotificacion createItemNotificacion(Notificacion notificacion) {
        return new ItemNotificacion(notificacion.getCodigo(), "", notificacion.getMensaje(), notificacion.getAsunto(), notificacion.obtenerFechaFormateada(), notificacion);
    }

    public int getId() {
        return id;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getAsunto() {
        return asunto;
    }

    public String getFecha() {
        return fecha;
    }

    public Notificacion getNotificacion() {
        return notificacion;
    }

}
