/*
 * Checks the screens that show web pages: the who-we-are page opened from the menu and from its
 * button, the same screen loaded as the test page, and the survey screen reached from a link in a
 * turno's preparation text. Pages are checked by the URL or HTML the shadow WebView last received.
 * Link handling is checked by calling the page's WebViewClient directly, with any app launch read
 * back as the next started intent.
 */
package com.dalnebex.misturnosmovil;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import java.time.LocalDate;
import java.time.Period;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import AuxiliaresListaEntidad.ItemTurno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web pages (who we are, the test page) and the survey opened from a turno's preparation. */
public class PaginasWebTest extends PruebaApp {

    /**
     * The who-we-are URL for client 1; the Tests button loads the same URL with one more
     * parameter.
     */
    private static final String QUIENES_SOMOS = "https://turnos.example/RedireccionWebCliente/Default.aspx?clienteId=1";

    @Test
    public void quienesSomosDesdeElMenuYElBotonYLaPaginaDePrueba() {
        Principal principal = iniciarSesion("juan", "juan1234");
        shadowOf(principal).clickMenuItem(R.id.quienessomos);
        QuienesSomos pagina = siguiente(QuienesSomos.class);
        WebView web = pagina.findViewById(R.id.webview);
        // The loaded URL and the action bar title are joined with | into one comparison.
        assertEquals(QUIENES_SOMOS + "|Quienes Somos", shadowOf(web).getLastLoadedUrl() + "|" + pagina.getSupportActionBar().getTitle());
        // A link to a social network leaves the page for it; any other link stays in the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.instagram.com/redsalud"));
        // True means the client handled the link itself, here by starting a view intent on it.
        assertEquals("https://www.instagram.com/redsalud", siguienteIntent().getDataString());
        // WhatsApp is not installed here, so its link leads to the store.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.whatsapp.com/send?phone=5493514200100"));
        // No app here can open the messaging link, so the client sends the user to the app's store
        // page instead.
        assertEquals("market://details?id=com.whatsapp", siguienteIntent().getDataString());
        // A link on the same site returns false, so the WebView loads it in place.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://turnos.example/RedireccionWebCliente/Staff.aspx"));

        pulsarBoton(principal, "Quiénes Somos");
        assertEquals(QUIENES_SOMOS, shadowOf((WebView) siguiente(QuienesSomos.class).findViewById(R.id.webview)).getLastLoadedUrl());
        pulsarBoton(principal, "Tests");
        QuienesSomos prueba = siguiente(QuienesSomos.class);
        // The test page is the same URL with &usaUrl2=true appended, titled "Tests".
        assertEquals(QUIENES_SOMOS + "&usaUrl2=true|Tests",
                shadowOf((WebView) prueba.findViewById(R.id.webview)).getLastLoadedUrl() + "|" + prueba.getSupportActionBar().getTitle());
    }

    @Test
    public void encuestaDesdeLaPreparacionDeUnTurno() throws Exception {
        // Dr. Perez asks for a survey before his turnos.
        String encuesta = System.getProperty("misturnos.urlConexionWSTurnero")
                + "encuestas/previa?titulo=Encuesta%20previa&limpiarGoogleForms=true&agregarParametrosDatosPersonales=true";
        // The second provider's preparation text gets the survey link; posting the edited list to
        // the reset endpoint replaces the server's provider table.
        ArrayNode prestadores = (ArrayNode) new ObjectMapper().readTree(servidor("GET", "/tablas/prestadores", null));
        ((ObjectNode) prestadores.get(1)).put("preparacion", "Traer electrocardiogramas. Antes del turno complete la encuesta " + encuesta);
        servidor("POST", "/reiniciar", "{\"prestadores\":" + prestadores + "}");

        pulsarBoton(iniciarSesion("juan", "juan1234"), "Mis Turnos");
        ListView turnos = siguiente(VentanaTurnos.class).findViewById(R.id.listaProductos);
        esperarHasta(() -> turnos.getAdapter() != null && turnos.getAdapter().getCount() > 0);
        // Taps the turno with code 5; its detail below shows the edited preparation text.
        for (int i = 0; i < turnos.getAdapter().getCount(); i++) {
            if (((ItemTurno) turnos.getAdapter().getItem(i)).getTurno().getCodigo() == 5) {
                turnos.performItemClick(turnos.getAdapter().getView(i, null, turnos), i, i);
            }
        }
        WebView informacion = siguiente(DetallesTurno.class).findViewById(R.id.webViewInformacionTurno);
        esperarHasta(() -> shadowOf(informacion).getLastLoadDataWithBaseURL() != null);
        // The preparation is rendered as HTML with the URL turned into a link; the href escapes &
        // as &amp;, so undoing that must give back the URL exactly.
        Matcher enlace = Pattern.compile("href='([^']*)'").matcher(shadowOf(informacion).getLastLoadDataWithBaseURL().data);
        assertTrue(enlace.find());
        assertEquals(encuesta, enlace.group(1).replace("&amp;", "&"));
        // Tapping the link opens the survey screen, with its options from the URL and juan's data added.
        assertTrue(shadowOf(informacion).getWebViewClient().shouldOverrideUrlLoading(informacion, encuesta));
        WebViewEncuestas pagina = siguiente(WebViewEncuestas.class);
        WebView web = pagina.findViewById(R.id.webview);
        // The age is derived from the seeded birth date, so the expected value holds on any run
        // day: the day before the birthday it is one year lower than on it.
        int edad = Period.between(LocalDate.of(1983, 5, 17), LocalDate.now()).getYears();
        // With agregarParametrosDatosPersonales=true the user's data is appended as parameters,
        // with the @ of the email encoded as %40.
        assertEquals(encuesta + "&txtNombre=Juan&txtApellido=Martinez&txtDNI=30111222&txtEdad=" + edad + "&txtEmail=juan.martinez%40correo.test",
                shadowOf(web).getLastLoadedUrl());
        // The action bar title is taken from the URL's titulo parameter.
        assertEquals("Encuesta previa", pagina.getSupportActionBar().getTitle());
        // Once the form has loaded, its Google Forms footers are taken away.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Once the page finishes, the footers are removed by loading a javascript: URL into the
        // same WebView.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:(function() {var footerDescripcion = document.getElementsByClassName(\"form-footer\");"));

        // The same screen with its options as extras: a page of its own HTML and title, no personal data.
        Intent extras = new Intent().putExtra("DatosUsuario", pagina.getIntent().getSerializableExtra("DatosUsuario"))
                .putExtra("html", "<p>Gracias por responder</p>").putExtra("titulo", "Encuesta enviada");
        // Opened with html and titulo extras, the screen loads that HTML as data and takes that
        // title, even though DatosUsuario is carried over from the first screen.
        WebViewEncuestas gracias = abrir(WebViewEncuestas.class, extras);
        assertEquals("<p>Gracias por responder</p>|Encuesta enviada", shadowOf((WebView) gracias.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                + "|" + gracias.getSupportActionBar().getTitle());
    }
}
