/*
 * Holds a message record carrying a sender IP and user id, a recipient user id, a conversation id,
 * a type id, a state and a log date. Messages move as JSON: serializarMensaje writes one with
 * Jackson and deserializarMensaje reads it back. Each prints the stack trace and returns null on
 * failure. obtenerMensajeFormateado turns a message into one display line relative to the current
 * user.
 */
package entidad;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.Date;

import utils.DateUtils;

public class MensajeSocket implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization compatible when the class shape changes
     * compatibly.
     */
    private static final long serialVersionUID = -6849794470754669856L;
    private int codigo;
    private String ipDesde;
    private int usuarioIdDesde;
    private int usuarioIdHasta;
    private int conversacionMensajeSocketId;
    private String mensaje;
    private int tipoMensajeSocketId;
    private int estado;
    private Date logFecha;

    public MensajeSocket() {
    }

    public MensajeSocket(int codigo, String ipDesde, int usuarioIdDesde, int usuarioIdHasta, int conversacionMensajeSocketId, String mensaje, int tipoMensajeSocketId, int estado, Date logFecha) {
        this.codigo = codigo;
        this.ipDesde = ipDesde;
        this.usuarioIdDesde = usuarioIdDesde;
        this.usuarioIdHasta = usuarioIdHasta;
        this.conversacionMensajeSocketId = conversacionMensajeSocketId;
        this.mensaje = mensaje;
        this.tipoMensajeSocketId = tipoMensajeSocketId;
        this.estado = estado;
        this.logFecha = logFecha;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getIpDesde() {
        return ipDesde;
    }

    public void setIpDesde(String ipDesde) {
        this.ipDesde = ipDesde;
    }

    public int getUsuarioIdDesde() {
        return usuarioIdDesde;
    }

    public void setUsuarioIdDesde(int usuarioIdDesde) {
        this.usuarioIdDesde = usuarioIdDesde;
    }

    public int getUsuarioIdHasta() {
        return usuarioIdHasta;
    }

    public void setUsuarioIdHasta(int usuarioIdHasta) {
        this.usuarioIdHasta = usuarioIdHasta;
    }

    public int getConversacionMensajeSocketId() {
        return conversacionMensajeSocketId;
    }

    public void setConversacionMensajeSocketId(int conversacionMensajeSocketId) {
        this.conversacionMensajeSocketId = conversacionMensajeSocketId;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public int getTipoMensajeSocketId() {
        return tipoMensajeSocketId;
    }

    public void setTipoMensajeSocketId(int tipoMensajeSocketId) {
        this.tipoMensajeSocketId = tipoMensajeSocketId;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getLogFecha() {
        return DateUtils.convertDateToStringNet(logFecha);
    }

    public Date getDateLogFecha() {
        return logFecha;
    }

    public void setLogFecha(String logFecha) {
        this.logFecha = DateUtils.obtenerDateFromMiliseconds(logFecha);
    }

    public void setDateLogFecha(Date logFecha) {
        this.logFecha = logFecha;
    }

    /**
     * Builds the display line for the current user. Examples with current user 7: a message from 7
     * to 9 gives "(Privado) A (9) - Yo: text\n". A message from 3 to 7 gives "(Privado) - De 3:
     * text\n". A message with no sender id and no
     * recipient gives "ipDesde: text\n".
     */
    public static String obtenerMensajeFormateado(int usuarioVigenteId, MensajeSocket msmSocket) {
        String msmFormateado = "";
        String textoPrivadoAPrincipio = "";
        // Messages of type 1 produce no visible text
        if (msmSocket.getTipoMensajeSocketId() != 1) {
            // With a recipient id of 0 or less, no private prefix is added. The prefix also stays
            // empty when the current user is neither sender nor recipient, so a message from 3 to
            // 9 seen by user 7 reads "3: text" followed by a newline.
            if (msmSocket.getUsuarioIdHasta() > 0) {
                if (msmSocket.getUsuarioIdHasta() == usuarioVigenteId) {
                    // When the current user is both sender and recipient, this branch wins. A
                    // message from 7 to 7 then gives "(Privado) - De Yo: text".
                    textoPrivadoAPrincipio += "(Privado) - De ";
                } else if (msmSocket.getUsuarioIdDesde() == usuarioVigenteId) {
                    textoPrivadoAPrincipio = "(Privado) A (" + msmSocket.getUsuarioIdHasta() + ") - ";
                }
            }

            // Appends the sender id when it is positive, otherwise the sender IP; a null IP prints
            // as the word null.
            textoPrivadoAPrincipio = msmSocket.getUsuarioIdDesde() > 0 ? textoPrivadoAPrincipio + msmSocket.getUsuarioIdDesde() + ": " : textoPrivadoAPrincipio + msmSocket.getIpDesde() + ": ";
            if (msmSocket.getUsuarioIdDesde() > 0 && msmSocket.getUsuarioIdDesde() == usuarioVigenteId) {
                // Shows the current user, as sender, as "Yo"; other users' ids are left whole.
                // IP-based prefixes are never changed.
                textoPrivadoAPrincipio = textoPrivadoAPrincipio.replace(usuarioVigenteId + ": ", "Yo: ");
            }
            msmFormateado = textoPrivadoAPrincipio + msmSocket.getMensaje();
            msmFormateado += "\n";
        }
        return msmFormateado;
    }

    /**
     * Prints logFecha through Date.toString, not through DateUtils as getLogFecha does.
     */
    @Override
    public String toString() {
        return "MensajeSocket{" + "codigo=" + codigo + ", ipDesde=" + ipDesde + ", usuarioIdDesde=" + usuarioIdDesde + ", usuarioIdHasta=" + usuarioIdHasta + ", conversacionMensajeSocketId=" + conversacionMensajeSocketId + ", mensaje=" + mensaje + ", tipoMensajeSocketId=" + tipoMensajeSocketId + ", estado=" + estado + ", logFecha=" + logFecha + '}';
    }

    /**
     * Jackson writes every public getter as a property. logFecha goes out as the DateUtils string,
     * and dateLogFecha as a numeric timestamp under Jackson's default settings.
     * FAIL_ON_UNKNOWN_PROPERTIES affects only reading, so setting it has no effect on this write.
     */
    public static String serializarMensaje(MensajeSocket msmSocket) {
        String json = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            json = mapper.writeValueAsString(msmSocket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads JSON into a new object through the public no-arg constructor and setters, and ignores
     * properties it does not know. If both logFecha and dateLogFecha are present, both setters
     * write the same field, so the one applied last wins.
     */
    public static MensajeSocket deserializarMensaje(String json) {
        MensajeSocket msmSocket = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            msmSocket = mapper.readValue(json, new TypeReference<MensajeSocket>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msmSocket;
    }
}
