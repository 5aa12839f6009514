/*
 * Drives the reports feature through the UI of a signed-in patient, from the folder picker to the
 * filtered list of one folder, the report detail, its attachments dialog, the file viewer and the
 * share action. Each tap opens the next screen, and siguiente takes it, so the assertions follow
 * the path the user's taps take. The attachment's content and the shared image are checked against
 * the test server and external storage, not only against what the screens show.
 */
package com.dalnebex.misturnosmovil;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalnebex.misturnosmovil.Interfaz.Wizzards.TipoInformeWizzard;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient's reports by folder, their search, the detail with its attachments, and sharing it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InformesTest extends PruebaApp {

    /**
     * The class runs under Robolectric's native graphics mode, which draws views with real
     * rendering code; the share step at the end writes such a drawing to a PNG file.
     */
    @Test
    public void informesPorCarpetaBusquedaDetalleAnexosYCompartir() throws Exception {
        pulsarBoton(iniciarSesion("juan", "juan1234"), "Mis Informes");
        VentanaInformes ventana = siguiente(VentanaInformes.class);
        // The folders: one per type of juan's and Tomas' reports, newest first (Sofia's is not there).
        TipoInformeWizzard carpetas = siguiente(TipoInformeWizzard.class);
        ListView listaCarpetas = carpetas.findViewById(R.id.lista);
        // The folder list fills asynchronously, so the test waits for both rows before reading
        // them; each row is a report type with its report count in parentheses.
        esperarHasta(() -> filas(listaCarpetas).size() == 2);
        assertEquals(Arrays.asList("Control pediatrico (1)", "Resonancia magnetica (1)"), filas(listaCarpetas));
        pulsarFila(listaCarpetas, "Resonancia magnetica");
        // The wizard's choice reaches the reports window only when its result is handed back; only
        // then does the window take the type as its title and list that folder.
        devolver(ventana, carpetas);
        ListView lista = ventana.findViewById(R.id.lista);
        assertEquals("Resonancia magnetica", ventana.getSupportActionBar().getTitle());
        assertEquals(1, filas(lista).size());
        // The date column depends on the seeded data's dates, so only its two-digit day, month and
        // year shape is checked.
        assertTrue(filas(lista).get(0), filas(lista).get(0).matches("Red de Salud del Centro \\| INF-000101 \\| \\d\\d/\\d\\d/\\d\\d"));

        // The search looks at the report number.
        SearchView buscador = (SearchView) ((Toolbar) ventana.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The query filters the one-folder list in place: 000102 matches nothing here, and 000101
        // brings the single row back.
        buscador.setQuery("000102", false);
        assertEquals(0, filas(lista).size());
        buscador.setQuery("000101", false);
        pulsarFila(lista, "INF-000101");

        DetalleInforme detalle = siguiente(DetalleInforme.class);
        // The detail fills in after it opens, so the test waits for the number before reading any
        // field.
        esperarHasta(() -> texto(detalle, R.id.txtNumeroLaboratorio).contains("INF"));
        // The five texts are joined with | into one comparison; the button keeps five spaces on
        // each side and counts the two attachments.
        assertEquals("Informe NºINF-000101|Resonancia magnetica|Pac. Martinez Juan|Material: Imagenes DICOM|     Ver Archivos (2)     ",
                texto(detalle, R.id.txtNumeroLaboratorio) + "|" + texto(detalle, R.id.txtEstudio) + "|" + texto(detalle, R.id.txtPaciente) + "|"
                        + texto(detalle, R.id.txtMaterial) + "|" + texto(detalle, R.id.btnVerArchivos));
        // The description is given to the WebView as HTML data, not a URL, so it is read from the
        // last loadDataWithBaseURL call.
        assertEquals("RMN de rodilla derecha", shadowOf((WebView) detalle.findViewById(R.id.webViewDescripcion)).getLastLoadDataWithBaseURL().data);

        // "Ver Archivos": the attachments in a pop-up; one opens in the file viewer, from the server's file.
        pulsar(detalle, R.id.btnVerArchivos);
        AlertDialog anexos = (AlertDialog) dialogo();
        ListView listaAnexos = anexos.findViewById(R.id.listViewObjetos);
        // The attachments load after the dialog opens, so the test waits until both rows are
        // there.
        esperarHasta(() -> filas(listaAnexos).size() == 2);
        assertEquals(Arrays.asList("corte-sagital.txt", "corte-coronal.txt"), filas(listaAnexos));
        pulsarFila(listaAnexos, "corte-coronal.txt");
        VisualizadorArchivos visor = siguiente(VisualizadorArchivos.class);
        // The viewer loads a server URL; fetching that same URL from the test server returns the
        // file's text, which shows the link points at the attachment that was tapped.
        String url = shadowOf((WebView) visor.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("corte-coronal.txt", visor.getSupportActionBar().getTitle());
        assertEquals("Corte coronal DP de rodilla derecha", servidor("GET", url, null));

        // Share: the panel as a PNG under MisTurnosMovil/Informes, opened through the FileProvider.
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the menu tap because sharing writes the image
        // under external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(detalle).clickMenuItem(R.id.menuCompartir);
        Intent ver = siguienteIntent();
        // The view intent carries a content URI from the app's file provider that maps the
        // external storage path; the read flag checked next lets the receiving app open it.
        assertEquals(Intent.ACTION_VIEW + " image/png content://com.dalnebex.misturnosmovil.providers/almacenamiento_externo/MisTurnosMovil/Informes/Informe-1.png",
                ver.getAction() + " " + ver.getType() + " " + ver.getData());
        assertTrue((ver.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] png = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "MisTurnosMovil/Informes/Informe-1.png").toPath());
        // A PNG file starts with one non-ASCII byte followed by the letters PNG, so bytes 1 to 3
        // show the written file is an image.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
    }
}
