/*
 * Drives the clinic screens end to end under Robolectric against the backend reached through
 * servidor. It covers the clinic list ordered by distance from a faked location and filtered by
 * search, and a clinic's detail screen with its contact fields, map marker, link intents and
 * doctors button. It also covers signing up as a patient from that screen, both for an existing
 * and a new patient. Both tests fix the location with ubicarseEn before opening the list. Screens
 * are taken in start order with siguiente, and the sign-up dialogs are handled by darseDeAlta.
 */
package com.dalnebex.misturnosmovil;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.dalnebex.misturnosmovil.Interfaz.Wizzards.ClinicasWizzard;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import entidad.Sucursal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The clinics of the network with their distance and search, a clinic's details, and signing up as its patient. */
public class ClinicasTest extends PruebaApp {

    @Test
    public void clinicasConDistanciaBusquedaYDetalle() throws Exception {
        // Clinica Central publishes its Facebook and Instagram pages.
        ArrayNode sucursales = (ArrayNode) new ObjectMapper().readTree(servidor("GET", "/tablas/sucursales", null));
        ((ObjectNode) sucursales.get(0)).put("facebook", "ClinicaCentralCba").put("instagram", "clinicacentral.cba");
        // Posting the whole edited table to /reiniciar replaces the server's sucursales, so only
        // the first clinic gains social handles and the others stay as served.
        servidor("POST", "/reiniciar", "{\"sucursales\":" + sucursales + "}");
        // Every distance asserted below is measured from this point.
        ubicarseEn(-31.42, -64.19);

        ClinicasWizzard clinicas = abrirClinicas(iniciarSesion("juan", "juan1234"));
        ListView lista = clinicas.findViewById(R.id.listaMedicos);
        // The list fills asynchronously, so rows are read only once all three clinics are present.
        esperarHasta(() -> filas(lista).size() == 3);
        List<String> filas = filas(lista);
        // Nearest first, each with its distance from here.
        assertTrue(filas.get(0), filas.get(0).matches("Clinica Central \\| .*Av\\. Colon 1200, Cordoba \\| a 0[.,]\\d\\d km de mi ubicación"));
        assertTrue(filas.get(1), filas.get(1).matches("Consultorios Sur \\| .* \\| a [3-4][.,]\\d\\d km de mi ubicación"));
        // Only the third row's name prefix is checked, not its distance text.
        assertTrue(filas.get(2), filas.get(2).startsWith("Sanatorio Norte | "));
        SearchView buscador = (SearchView) ((Toolbar) clinicas.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The "norte" query must narrow the list to one clinic. Clearing it afterwards is needed
        // because otherwise the clinic tapped next would be filtered out.
        buscador.setQuery("norte", false);
        esperarHasta(() -> filas(lista).size() == 1 && filas(lista).get(0).startsWith("Sanatorio Norte"));
        buscador.setQuery("", false);
        pulsarFila(lista, "Clinica Central");

        DetallesClinica detalle = siguiente(DetallesClinica.class);
        // The five detail fields are joined with | so that one assert shows every differing field
        // at once.
        assertEquals("Clinica Central|Av. Colon 1200, Cordoba|central@redsalud.test|0351 4200100|3514200100",
                texto(detalle, R.id.nombreClinica) + "|" + texto(detalle, R.id.direccion) + "|" + texto(detalle, R.id.txtMail) + "|"
                        + texto(detalle, R.id.txtTelefono) + "|" + texto(detalle, R.id.txtWhatsApp));
        assertTrue(texto(detalle, R.id.txtDistanciaUbicacion).matches("a 0[.,]\\d\\d km de mi ubicación"));
        // pnlYoutube must be GONE for this clinic, unlike the social panels tapped below.
        assertEquals(View.GONE, detalle.findViewById(R.id.pnlYoutube).getVisibility());
        // The map stand-in holds the clinic's marker, centred on it.
        GoogleMap mapa = ((MapFragment) detalle.getFragmentManager().findFragmentById(R.id.map)).getMapa();
        // The marker is added after the screen opens, so the test waits until exactly one exists.
        esperarHasta(() -> mapa.getMarcadores().size() == 1);
        MarkerOptions marcador = mapa.getMarcadores().get(0);
        // Latitude, longitude, title, snippet and camera zoom are compared as one string. The
        // snippet repeats the address, and the zoom must be 16.0.
        assertEquals("-31.4135 -64.197 Clinica Central Av. Colon 1200, Cordoba 16.0", marcador.getPosition().latitude + " " + marcador.getPosition().longitude
                + " " + marcador.getTitle() + " " + marcador.getSnippet() + " " + mapa.getZoomCamara());

        // Social links (no app of theirs installed: the web pages, and the store for WhatsApp).
        pulsar(detalle, R.id.pnlFacebook);
        // Each panel tap starts an intent whose data string is the page URL built from the handle
        // set at the start.
        assertEquals("https://www.facebook.com/ClinicaCentralCba", siguienteIntent().getDataString());
        pulsar(detalle, R.id.pnlInstagram);
        assertEquals("https://www.instagram.com/clinicacentral.cba", siguienteIntent().getDataString());
        pulsar(detalle, R.id.pnlWhatsApp);
        assertEquals("market://details?id=com.whatsapp", siguienteIntent().getDataString());

        pulsar(detalle, R.id.btnMedicos);
        // The doctors button starts VentanaPrestadores with the chosen Sucursal as a serializable
        // extra, whose code must be 1.
        Intent medicos = siguienteIntent();
        assertEquals(VentanaPrestadores.class.getName(), medicos.getComponent().getClassName());
        assertEquals(1, ((Sucursal) medicos.getSerializableExtra("Sucursal")).getCodigo());

        // juan already is a patient of the clinic: the app says so and sends nothing.
        assertEquals("Usted ya es Paciente de esta Clinica", darseDeAlta(detalle));
        // After this answer the detail screen stays open.
        assertTrue(!detalle.isFinishing());
    }

    @Test
    public void unPrestadorSeDaDeAltaComoPacienteDeLaClinica() throws Exception {
        ubicarseEn(-31.42, -64.19);
        // A second account, not yet a patient of the clinic, goes through the same list.
        ClinicasWizzard clinicas = abrirClinicas(iniciarSesion("mruiz", "mruiz2024"));
        ListView lista = clinicas.findViewById(R.id.listaMedicos);
        pulsarFila(lista, "Clinica Central");
        // Without the location permission the map still shows the clinic.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DetallesClinica detalle = siguiente(DetallesClinica.class);
        GoogleMap mapa = ((MapFragment) detalle.getFragmentManager().findFragmentById(R.id.map)).getMapa();
        esperarHasta(() -> mapa.getMarcadores().size() == 1);
        assertEquals("Registro solicitado. En los proximos minutos se notificara si se dio de alta con exito.\n"
                + "En los proximos minutos recibira un Mensaje o Mail de confirmacion", darseDeAlta(detalle));
        // Accepting the final dialog closes the detail screen, unlike the already-a-patient case.
        aceptarDialogo();
        assertTrue(detalle.isFinishing());
        JsonNode pacientes = new ObjectMapper().readTree(servidor("GET", "/tablas/pacientes", null));
        // The new patient is taken as the table's last row. Its document, names, cliente 1,
        // personaId 3 and mail must match the signed-in account.
        JsonNode nuevo = pacientes.get(pacientes.size() - 1);
        assertEquals("29555444 Ruiz Martin 1 3 mruiz@redsalud.test", nuevo.path("documentoNro").asText() + " " + nuevo.path("apellido").asText() + " "
                + nuevo.path("nombre").asText() + " " + nuevo.path("cliente").asInt() + " " + nuevo.path("personaId").asInt() + " " + nuevo.path("mail").asText());
        // The server mailbox must hold the registration notice for this patient.
        assertTrue(servidor("GET", "/buzon", null).contains("Se registro a Ruiz Martin como paciente de Red de Salud del Centro."));

        // Asking again: the clinic answers that the patient already exists.
        pulsarFila(lista, "Clinica Central");
        // A second request for the same clinic is refused, and the duplicate-DNI error text is
        // shown verbatim.
        assertEquals("Error: Ya existe un paciente con DNI 29555444 en Red de Salud del Centro", darseDeAlta(siguiente(DetallesClinica.class)));
    }

    /**
     * Grants fine location and sets the same last known fix on both the passive and GPS providers,
     * so either provider the app reads returns this point.
     */
    private static void ubicarseEn(double latitud, double longitud) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (String proveedor : new String[]{LocationManager.PASSIVE_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location aqui = new Location(proveedor);
            aqui.setLatitude(latitud);
            aqui.setLongitude(longitud);
            shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(proveedor, aqui);
        }
    }

    /**
     * Taps the main-screen button labelled with the nombreListaClinicas string and returns the
     * ClinicasWizzard it starts.
     */
    private static ClinicasWizzard abrirClinicas(Principal principal) {
        pulsarBoton(principal, principal.getString(R.string.nombreListaClinicas));
        return siguiente(ClinicasWizzard.class);
    }

    /** "Alta paciente", confirmed: the message the clinic screen shows. */
    private static String darseDeAlta(DetallesClinica detalle) {
        // Fails at once if the alta panel is hidden for this account.
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.pnlAlta).getVisibility());
        pulsar(detalle, R.id.btnAlta);
        AlertDialog confirmar = (AlertDialog) dialogo();
        confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The answer arrives after the confirmation, so the test waits until a different dialog is
        // showing and returns that dialog's message.
        esperarHasta(() -> dialogo() != confirmar);
        return mensajeDialogo();
    }
}
