/*
 * Tests the background notification service together with the messages window. The service syncs
 * the server's notifications into a file on the device, and the window, the system notification
 * and later passes all work from that stored list. Each pass is a service built with Robolectric;
 * the test waits until it has stored the expected codes and then stops it with parar, which also
 * runs after each test. Between passes the test rewrites the server's notification table through
 * its reset endpoint to act out changes at the clinic. The chat test covers the chat screen and
 * the text formatting of user-to-user messages.
 */
package com.dalnebex.misturnosmovil;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.dalnebex.misturnosmovil.Servicios.AutoArranque;
import com.dalnebex.misturnosmovil.Servicios.ServicioNotificacionesFiltrado;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import BDInterna.NotificacionBD;
import entidad.Mensaje;
import entidad.MensajeSocket;
import entidad.Notificacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification service, the messages list, its search, detail and deletion, and the chat. */
public class NotificacionesTest extends PruebaApp {

    /**
     * The running service, if any; parar destroys it and sets this to null, so each pass assigns a
     * new one.
     */
    private ServiceController<ServicioNotificacionesFiltrado> servicio;

    @Test
    public void elServicioTraeLasNotificacionesYLaVentanaLasMuestra() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Principal principal = iniciarSesion("juan", "juan1234");
        // Signing in already asks the system to start the service; the shadow only records that
        // request, so the test builds the service itself next.
        assertEquals(ServicioNotificacionesFiltrado.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // First pass, nothing on the device: the three live notifications of juan (4 was deleted on the server).
        servicio = Robolectric.buildService(ServicioNotificacionesFiltrado.class).create();
        // The codes come from the stored file in its stored order, newest first.
        esperarHasta(() -> codigos(app).equals("3,2,1"));
        // The pass is stopped before the server table is rewritten, so only the pass started later
        // sees the changes.
        parar();

        // The clinic changes 2, drops 3 and sends 6 (ten minutes ago) and 7 (two days ago at 14:30); 1 changes
        // without a new log date, so the device, which sends its newest one, does not get it again.
        ObjectMapper json = new ObjectMapper();
        ArrayNode tabla = (ArrayNode) json.readTree(servidor("GET", "/tablas/notificaciones", null));
        String ahora = "/Date(" + System.currentTimeMillis() + ")/";
        // Walking from the end lets remove(i) drop an entry without shifting the entries not yet
        // visited.
        for (int i = tabla.size() - 1; i >= 0; i--) {
            if (tabla.get(i).path("codigo").asInt() == 3) {
                tabla.remove(i);
            } else if (tabla.get(i).path("codigo").asInt() == 2) {
                ((ObjectNode) tabla.get(i)).put("mensaje", "Ya esta firmado el informe INF-000102.").put("logFecha", ahora);
            } else if (tabla.get(i).path("codigo").asInt() == 1) {
                ((ObjectNode) tabla.get(i)).put("mensaje", "Texto que el dispositivo no pide.");
            }
        }
        // New rows copy the first remaining row as a template and overwrite the fields that
        // matter; dates use the server's /Date(millis)/ form, with 600000 ms being the ten
        // minutes.
        tabla.add(((ObjectNode) tabla.get(0).deepCopy()).put("codigo", 6).put("asunto", "Resultado listo").put("mensaje", "Retire su estudio.")
                .put("fechaEnvio", "/Date(" + (System.currentTimeMillis() - 600000) + ")/").put("logFecha", ahora).put("de", "Clinica Central"));
        tabla.add(((ObjectNode) tabla.get(0).deepCopy()).put("codigo", 7).put("asunto", "Cambio de horario").put("mensaje", "Atencion de 14:30 a 20.")
                .put("fechaEnvio", "hoy-2 14:30").put("logFecha", ahora).put("de", "Clinica Central"));
        // Posting the edited table replaces the server's notifications with exactly this list.
        servidor("POST", "/reiniciar", "{\"notificaciones\":" + tabla + "}");

        pulsarBoton(principal, "Mensajes");
        VentanaNotificaciones ventana = siguiente(VentanaNotificaciones.class);
        ListView lista = ventana.findViewById(R.id.listaProductos);
        // No service is running yet, so the window shows the three stored by the first pass.
        esperarHasta(() -> filas(lista).size() == 3);
        // Started again at boot; the open window is updated by the pass.
        shadowOf(app).clearStartedServices();
        // Delivering the boot broadcast to the receiver asks for the service again, as after a
        // restart.
        new AutoArranque().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ServicioNotificacionesFiltrado.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        servicio = Robolectric.buildService(ServicioNotificacionesFiltrado.class).create();
        // Four rows once the pass has stored 6, 7, 2 and 1: 3 is gone because the server dropped
        // it, while 6 and 7 are new.
        esperarHasta(() -> filas(lista).size() == 4);
        String dosDiasAtras = dia(-2);
        List<String> filas = filas(lista);
        // The first row ends with its send time, which depends on the clock, so only the text
        // before the last " | " is compared.
        assertEquals("Resultado listo | Retire su estudio.", filas.get(0).substring(0, filas.get(0).lastIndexOf(" | ")));
        // The assertions expect the "hoy-2 14:30" send date to show as the day two days back, in
        // dd/MM/yy, with 14:30.
        assertEquals("Cambio de horario | Atencion de 14:30 a 20. | " + dosDiasAtras + " 14:30", filas.get(1));
        assertTrue(filas.get(2), filas.get(2).startsWith("Informe disponible | Ya esta firmado el informe INF-000102. | "));
        // Row 1 still has its first message: its log date did not change, so the pass did not
        // fetch it again.
        assertTrue(filas.get(3), filas.get(3).startsWith("Bienvenido | Ya puede pedir turnos desde la aplicacion. | "));
        assertEquals("6,7,2,1", codigos(app));
        // Only the recent one raises a system notification, opening the messages window.
        Notification aviso = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(VentanaNotificaciones.NOTIFICATION_ID);
        // Only 6, sent ten minutes ago, raises the notification; 7, sent two days ago, does not.
        assertEquals("Resultado listo", aviso.extras.getString(Notification.EXTRA_TITLE));
        // The pending intent behind the notification opens the messages window.
        assertEquals(VentanaNotificaciones.class.getName(), shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
        parar();

        // The search looks at the subject.
        SearchView buscador = (SearchView) ((Toolbar) ventana.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        buscador.setQuery("horario", false);
        // Only the subject "Cambio de horario" contains "horario", so one row remains to tap.
        esperarHasta(() -> filas(lista).size() == 1);
        pulsarFila(lista, "Cambio de horario");
        DetallesNotificacion detalle = siguiente(DetallesNotificacion.class);
        esperarHasta(() -> !texto(detalle, R.id.asunto).isEmpty());
        // The sender line shows "DE:" followed by two spaces and the name.
        assertEquals("Cambio de horario|Atencion de 14:30 a 20.|" + dosDiasAtras + " 14:30|DE:  Clinica Central", texto(detalle, R.id.asunto) + "|"
                + texto(detalle, R.id.texto) + "|" + texto(detalle, R.id.fecha) + "|" + texto(detalle, R.id.de));

        // Deleted on the device: gone from the list, and the service's next pass brings only what is new (8), not it.
        shadowOf(detalle).clickMenuItem(R.id.eliminar);
        // Accepting the confirmation deletes the message on the device and closes the detail; the
        // list drops to three at once.
        aceptarDialogo();
        assertTrue(detalle.isFinishing());
        assertEquals(3, filas(lista).size());
        tabla = (ArrayNode) json.readTree(servidor("GET", "/tablas/notificaciones", null));
        // 8's log date is one second after now, newer than any stored, so the next pass picks it
        // up.
        tabla.add(((ObjectNode) tabla.get(0).deepCopy()).put("codigo", 8).put("asunto", "Encuesta")
                .put("fechaEnvio", "/Date(" + System.currentTimeMillis() + ")/").put("logFecha", "/Date(" + (System.currentTimeMillis() + 1000) + ")/"));
        servidor("POST", "/reiniciar", "{\"notificaciones\":" + tabla + "}");
        servicio = Robolectric.buildService(ServicioNotificacionesFiltrado.class).create();
        esperarHasta(() -> codigos(app).startsWith("8,"));
        // 7, deleted on the device, does not come back although the server still has it; 8 comes
        // first as the newest sent.
        assertEquals("8,6,2,1", codigos(app));
    }

    @Test
    public void elChatListaLosMensajesYEnviaUnoNuevo() throws Exception {
        // Signs in and opens the messages window, whose button leads to the chat with the clinic.
        pulsarBoton(iniciarSesion("juan", "juan1234"), "Mensajes");
        pulsarBoton(siguiente(VentanaNotificaciones.class), "Chat con la Clínica");
        VentanaChat chat = siguiente(VentanaChat.class);
        ListView lista = chat.findViewById(R.id.listaMensajes);
        // Three chat messages are seeded for this user, listed oldest first.
        esperarHasta(() -> filas(lista).size() == 3);
        // Each row is the speaker ("Yo" for the user, "Clinica" for the clinic), the day and time,
        // a newline, then the text.
        assertEquals("Yo " + dia(-6) + " 18:00\nBuen dia doctor, puedo llevar las radiografias al turno?", filas(lista).get(0));
        assertEquals("Clinica " + dia(-2) + " 11:00\nHola Juan, le recordamos traer la orden medica a su proximo turno.", filas(lista).get(2));

        // The spaces around the text are trimmed away, as the new row and the stored message show.
        escribir(chat, R.id.txtMensaje, "  Llevo la orden impresa.  ");
        pulsarBoton(chat, "Enviar");
        esperarHasta(() -> filas(lista).size() == 4);
        assertTrue(filas(lista).get(3), filas(lista).get(3).matches("Yo " + dia(0) + " \\d\\d:\\d\\d\nLlevo la orden impresa\\."));
        // The input field is cleared once the message is sent.
        assertEquals("", texto(chat, R.id.txtMensaje));
        // Index 3 is the fourth row of the server's message table, the one just sent.
        JsonNode enviado = new ObjectMapper().readTree(servidor("GET", "/tablas/mensajesUsuario", null)).get(3);
        // The stored row has sender id 1, recipient 0 and client 1.
        assertEquals("Llevo la orden impresa.|1|0|1", enviado.path("mensaje").asText() + "|" + enviado.path("desdeId").asInt() + "|"
                + enviado.path("hastaId").asInt() + "|" + enviado.path("clienteId").asInt());

        // The user-to-user messages: the afternoon hour in 24-hour form, and only the current user's own id shown as "Yo".
        Mensaje mensaje = new Mensaje(1, "Hola", 12, "Ana", 1, "Juan", new SimpleDateFormat("dd/MM/yy HH:mm").parse("05/03/24 18:30"), 0, null);
        // textoAFiltrar gives the date as dd/MM/yy HH:mm, so 18:30 keeps its 24-hour form,
        // followed by the text and a name.
        assertEquals("05/03/24 18:30 Hola Ana", mensaje.textoAFiltrar());
        // The first argument is the current user's id: a message from 12 to 1 reads "De 12", and
        // one from 1 to 21 reads "A (21) - Yo".
        assertEquals("(Privado) - De 12: Hola\n", MensajeSocket.obtenerMensajeFormateado(1, new MensajeSocket(1, "", 12, 1, 0, "Hola", 0, 0, null)));
        assertEquals("(Privado) A (21) - Yo: Hola\n", MensajeSocket.obtenerMensajeFormateado(1, new MensajeSocket(1, "", 1, 21, 0, "Hola", 0, 0, null)));
    }

    /**
     * Today moved by the given number of days, formatted dd/MM/yy in the default time zone, the
     * way the rows and details show dates.
     */
    private static String dia(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        return new SimpleDateFormat("dd/MM/yy").format(c.getTime());
    }

    private static String codigos(Application app) {
        // Reads the stored notifications from the app's files directory; when it returns null the
        // loop adds nothing and the result is an empty string.
        ArrayList<Notificacion> guardadas = NotificacionBD.leerArchivo(app.getFilesDir());
        StringBuilder s = new StringBuilder();
        for (int i = 0; guardadas != null && i < guardadas.size(); i++) {
            s.append(i > 0 ? "," : "").append(guardadas.get(i).getCodigo());
        }
        return s.toString();
    }

    /** Stops the service as the system would and waits until its loop has left its background thread. */
    @After
    public void parar() {
        // parar runs after every test and may already have run inside it, so a null service means
        // there is nothing left to stop.
        if (servicio == null) {
            return;
        }
        // destroy ends the service, but its background task may still be running.
        servicio.destroy();
        servicio = null;
        esperarHasta(() -> {
            // Scans every thread's stack for the service's Busqueda task inside doInBackground;
            // when it is found, that thread is interrupted and false keeps the wait polling, so
            // true comes back only once no thread is still in that task.
            for (Map.Entry<Thread, StackTraceElement[]> hilo : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement paso : hilo.getValue()) {
                    if (paso.getClassName().endsWith("ServicioNotificacionesFiltrado$Busqueda") && paso.getMethodName().equals("doInBackground")) {
                        hilo.getKey().interrupt();
                        return false;
                    }
                }
            }
            return true;
        });
    }
}
