/*
 * Uploads a new file to Dropbox as the replacement for a report's attachment, then reads the file
 * back through its download link and checks the records in the backend. A second test shows what
 * comes back when Dropbox cannot be reached and when a local file is missing. The shared setup
 * starts the backend and the Dropbox server once for the class.
 */
package negocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import drivemanager.GoogleDriveBasic;

import dropboxmanager.DropboxApi;

import entidad.AnexoInforme;
import entidad.Archivo;
import entidad.Informe;
import entidad.Persona;
import entidad.Sucursal;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

import servidor.ServidorDropbox;

/**
 * A report attachment replaced by a file uploaded to Dropbox and registered in the backend, against
 * the Dropbox and backend stand-ins (stubs/java/servidor).
 */
public class ArchivoDropboxTest {

    @BeforeClass
    public static void iniciar() throws Exception {
        // Reloads the seed data, so the report and its attachment are in their initial state.
        Backend.iniciar();
        ServidorDropbox.iniciarParaPruebas();
        // The Drive client's application name is set because the business layer may build it.
        GoogleDriveBasic.APPLICATION_NAME = "App";
    }

    @Test
    public void subirArchivoDropboxRegistraElEnlaceYDaDeBajaElAnterior() throws Exception {
        // The token is a static field, so each test sets its own before uploading.
        DropboxApi.token = ServidorDropbox.TOKEN_PRUEBAS;
        Persona ruiz = Backend.ingresar("mruiz", "mruiz2024");
        Informe informe = new Informe();
        informe.setCodigo(1);
        // The first attachment of report 1 is the file being replaced.
        Archivo anterior = AnexoInformeBLL.traerTodos(ruiz, informe).get(0).getArchivo();
        Sucursal central = new Sucursal();
        central.setCodigo(1);
        central.setNombre("Clinica Central");
        Path nuevo = Files.createTempFile("corte", ".txt");
        Files.write(nuevo, "Corte sagital, segunda lectura".getBytes(StandardCharsets.UTF_8));

        // Passing the previous file makes the upload replace it: a new file record is created and
        // the old one is marked for removal.
        Archivo subido = ArchivoBLL.subirArchivoDropbox(ruiz, central, nuevo.toString(), "/Informes", "corte-sagital-v2.txt", anterior);

        assertNotEquals(anterior.getCodigo(), subido.getCodigo());
        assertEquals(Archivo.ESTADO_ARCHIVO_EN_NUBE, subido.getEstadoArchivoId());
        assertEquals("corte-sagital-v2.txt", subido.getNombre());
        // The folder is built from the branch name with its space removed, followed by the given
        // path: "Clinica Central" and "/Informes" give "ClinicaCentral/Informes".
        assertTrue(subido.getCarpeta(), subido.getCarpeta().endsWith("ClinicaCentral/Informes"));
        String url = subido.getUrlDescargaExterna();
        // The ?dl=1 suffix makes the link serve the file itself; it is downloaded below to check
        // its content.
        assertTrue(url, url.endsWith("/corte-sagital-v2.txt?dl=1"));
        try (InputStream entrada = new URL(url).openStream()) {
            assertEquals("Corte sagital, segunda lectura", new String(entrada.readAllBytes(), StandardCharsets.UTF_8));
        }
        AnexoInforme anexo = AnexoInformeBLL.traerTodos(ruiz, informe).get(0);
        // The attachment still points to the old file, now marked pending deletion rather than
        // removed.
        assertEquals(anterior.getCodigo(), anexo.getArchivo().getCodigo());
        assertEquals(Archivo.ESTADO_ARCHIVO_PENDIENTE_ELIMINAR, anexo.getArchivo().getEstadoArchivoId());
    }

    @Test
    public void sinAccesoADropboxNoDevuelveArchivo() throws Exception {
        // An expired token makes the upload fail; with no name and no previous file, the call
        // returns null instead of throwing.
        DropboxApi.token = "token-vencido";
        Path nuevo = Files.createTempFile("informe", ".pdf");
        Sucursal central = new Sucursal();
        central.setNombre("Clinica Central");
        assertNull(ArchivoBLL.subirArchivoDropbox(Backend.ingresar("mruiz", "mruiz2024"), central, nuevo.toString(), "/Informes", null, null));
        // A path that does not exist yields null.
        assertNull(ArchivoBLL.obtenerFile(nuevo + ".no"));
    }
}
