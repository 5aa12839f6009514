/*
 * Drives the suggestion flow from end to end and then checks what the server stored. It logs in,
 * opens the suggestion screen from the main menu, checks the type spinner and fills in and sends a
 * complaint. It then dismisses the thank-you dialog and reads the server's outbox table with a
 * GET. Last, it checks the newest mail's type, recipient, subject and body.
 */
package com.dalnebex.misturnosmovil;

import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A suggestion from the menu reaches the clinic's outbox with the user's data. */
public class SugerenciaTest extends PruebaApp {

    @Test
    public void sugerenciaDesdeElMenuAlBuzonConLosDatosDelUsuario() throws Exception {
        Principal principal = iniciarSesion("juan", "juan1234");
        shadowOf(principal).clickMenuItem(R.id.enviarSugerencias);
        NuevaSugerencia sugerencia = siguiente(NuevaSugerencia.class);
        assertEquals("Sugerencias", sugerencia.getSupportActionBar().getTitle());
        Spinner tipos = sugerencia.findViewById(R.id.cmbTipoSugerencia);
        StringBuilder opciones = new StringBuilder();
        // Each item is joined with a trailing ";", so the count and order of the options both
        // become part of one string comparison.
        for (int i = 0; i < tipos.getCount(); i++) {
            opciones.append(tipos.getItemAtPosition(i)).append(";");
        }
        assertEquals("Sugerencia;Consulta;Reclamo;Error en la aplicación;", opciones.toString());
        // Position 2 is the third option, "Reclamo", which is why the subject checked below ends
        // with that word.
        tipos.setSelection(2);
        escribir(sugerencia, R.id.txtDe, "Juan");
        escribir(sugerencia, R.id.txtSugerencia, "La sala de espera\nesta muy fria.");
        pulsar(sugerencia, R.id.btnEnviar);
        assertEquals("Su sugerencia a sido enviada con exito. \nMuchas Gracias!", mensajeDialogo());
        aceptarDialogo();
        assertTrue(sugerencia.isFinishing());

        JsonNode buzon = new ObjectMapper().readTree(servidor("GET", "/tablas/buzon", null));
        // The newest mail is taken to be the last element. On an empty outbox, get(-1) gives null
        // and the path calls below fail.
        JsonNode mail = buzon.get(buzon.size() - 1);
        assertEquals("mail sugerencias@redsalud.test Sugerencia: Mis Turnos    Reclamo", mail.path("tipo").asText() + " " + mail.path("para").asText()
                + " " + mail.path("asunto").asText());
        String texto = mail.path("texto").asText();
        // Passing the text as the message shows the real body on failure. Dots, brackets and
        // parentheses are escaped because they are regex metacharacters. The closing pattern
        // accepts any yyyy-MM-dd HH:mm:ss timestamp, because the body ends with the moment of
        // sending.
        assertTrue(texto, texto.matches("De: Juan - \n\nLa sala de espera\nesta muy fria\\.\n----\nPersona: Martinez, Juan - 1\n"
                + "Mail: \\[juan\\.martinez@correo\\.test\\]\nCelular: \\[3515551234\\]\nUsuario: Martinez Juan\\. - 1\n----\n"
                + "-- Martinez Juan \\(juan\\), \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
