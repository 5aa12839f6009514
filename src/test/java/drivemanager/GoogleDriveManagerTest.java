/*
 * Tests the desktop Drive helper against the server that ServidorGoogleDrive.iniciarParaPruebas
 * starts. The first test uploads into nested folders, replaces a file and downloads it through its
 * public link. The second checks that a local cache downloads again only when the cloud date is
 * newer. preparar runs once to set the static names the helper reads, point the cache at a fresh
 * temporary folder and record the titles of opened dialogs.
 */
package drivemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.api.services.drive.model.File;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import servidor.ServidorGoogleDrive;
import utils.FileUtils;

/**
 * A file on Google Drive as the clinic's desktop program handles it, against the Drive stand-in
 * (stubs/java/servidor/ServidorGoogleDrive) with a throwaway service key made here. Needs a display
 * (xvfb-run) for the wait dialogs.
 */
public class GoogleDriveManagerTest {

    /**
     * A concurrent set, because the AWT event thread adds titles while the test thread reads them.
     */
    private static final Set<String> dialogosAbiertos = ConcurrentHashMap.newKeySet();
    private static Path salida;

    @BeforeClass
    public static void preparar() throws Exception {
        ServidorGoogleDrive.iniciarParaPruebas();
        // The folder the compiled tests were loaded from; the key, the test files and the cache
        // all live under it.
        salida = Paths.get(GoogleDriveManagerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path llave = salida.resolve("drivemanager/llaveAccesoGoogleDrive.p12");
        // A key left from an earlier run is reused.
        if (!Files.exists(llave)) {
            // A key made for this run only, never a real one.
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "privatekey", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=pruebas", "-storetype", "PKCS12", "-storepass", "notasecret", "-keystore", llave.toString())
                    .inheritIO().start();
            // keytool must exit with 0, or there is no key to sign with.
            assertEquals(0, keytool.waitFor());
        }
        GoogleDriveBasic.APPLICATION_NAME = "App";
        GoogleDriveBasic.SERVICE_ACCOUNT_EMAIL = "turnos@pruebas.local";
        FileUtils.NOMBRE_ARCHIVO_BASE = "Turnos";
        // The cache is a new temporary folder, given relative to the working directory, so each
        // run starts with an empty cache.
        FileUtils.NOMBRE_CARPETA_BASE = Paths.get("").toAbsolutePath().relativize(Files.createTempDirectory(salida, "cache")).toString();
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            // Only WINDOW_OPENED events of Dialog windows are recorded, by their title.
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof Dialog) {
                dialogosAbiertos.add(((Dialog) e.getSource()).getTitle());
            }
        }, AWTEvent.WINDOW_EVENT_MASK);
    }

    @Test
    public void subeEnSuCarpetaReemplazaYQuedaPublico() throws Exception {
        java.io.File informe = Files.write(salida.resolve("informe.pdf"), "%PDF primera".getBytes(StandardCharsets.UTF_8)).toFile();
        GoogleDriveManager manager = new GoogleDriveManager();
        // The null last argument means there is nothing to replace. The second call passes the
        // first id, so that file is replaced.
        String primero = manager.subirArchivo(null, informe, "informe.pdf", "Suc1/informes", null);
        assertNotNull(primero);
        esperarDialogo("Subiendo Archivo...");

        Files.write(informe.toPath(), "%PDF segunda version".getBytes(StandardCharsets.UTF_8));
        String segundo = manager.subirArchivo(null, informe, "informe.pdf", "Suc1/informes", primero);
        assertNotNull(segundo);
        assertNotEquals(primero, segundo);

        // Folders App/Suc1/informes were made once and hold only the new file.
        GoogleDriveBasic drive = new GoogleDriveBasic();
        // The folders are looked up from the top: App, then Suc1, then informes, with a null
        // parent for the first.
        String carpeta = drive.findFolder(null, "informes", drive.findFolder(null, "Suc1", drive.findFolder(null, "App", null)));
        assertEquals(segundo, drive.findFolder("application/pdf", "informe.pdf", carpeta));
        List<File> todos = drive.retrieveAllFiles();
        // A single "informes" folder shows that the second upload reused the folders instead of
        // making them again.
        assertEquals(1, todos.stream().filter(f -> f.getTitle().equals("informes")).count());
        assertTrue(todos.stream().noneMatch(f -> f.getId().equals(primero)));
        assertEquals("%PDF segunda version", drive.downloadTextFile(segundo));
        // A replacement whose upload fails keeps the file it was to replace.
        try {
            drive.uploadFile(salida.resolve("no-existe.pdf").toFile(), "informe.pdf", carpeta, segundo);
            // fail() throws AssertionError, which this catch does not take, so the test fails if
            // the upload doesn't throw IOException.
            fail();
        } catch (java.io.IOException e) {
            assertEquals("%PDF segunda version", drive.downloadTextFile(segundo));
        }

        // Public: anyone gets it through the download link.
        Date fechaNube = new Date(System.currentTimeMillis() - 60_000);
        java.io.File local = GoogleDriveManager.descargarFromGoogleDrive(segundo, "informe.pdf", "informes", null, fechaNube);
        assertEquals("%PDF segunda version", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void descargaAlCacheSoloSiEsMasNuevo() throws Exception {
        java.io.File archivo = Files.write(salida.resolve("logo.png"), "logo v1".getBytes(StandardCharsets.UTF_8)).toFile();
        String id = GoogleDriveManager.subirArchivo(null, archivo, "logo.png", "Suc1/logos");
        assertNotNull(id);
        String url = GoogleDriveManager.obtenerURLDescargaGoogleDrive(id);
        // The download link is built from the base address in the misturnos.urlGoogleDrive
        // property and ends with the file id.
        assertTrue(url, url.startsWith(System.getProperty("misturnos.urlGoogleDrive") + "uc?export=download&") && url.endsWith("id=" + id));
        assertEquals("https://drive.google.com/file/d/" + id + "/view", GoogleDriveManager.obtenerURLVisualizacionGoogleDrive(id));
        // An empty id gives no link.
        assertNull(GoogleDriveManager.obtenerURLDescargaGoogleDrive(""));

        Date fechaNube = new Date(System.currentTimeMillis() - 60_000);
        java.io.File local = GoogleDriveManager.descargarArchivo(url, "logo.png", "logos", null, fechaNube);
        assertEquals("logo v1", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // The copy's modification time is set to the cloud date. It is compared in whole seconds
        // because the file system may round.
        assertEquals(fechaNube.getTime() / 1000, local.lastModified() / 1000);

        // Same date: the cached copy stays; a newer date downloads again.
        Files.write(local.toPath(), "copia local".getBytes(StandardCharsets.UTF_8));
        // Writing changed the modification time, so it is set back to the cloud date. An equal
        // date must then keep the local copy.
        local.setLastModified(fechaNube.getTime());
        GoogleDriveManager.descargarFromGoogleDrive(id, "logo.png", "logos", null, fechaNube);
        assertEquals("copia local", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // A cloud date newer than the copy makes the helper download again, overwriting the local
        // text.
        GoogleDriveManager.descargarFromGoogleDrive(id, "logo.png", "logos", null, new Date());
        assertEquals("logo v1", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }

    private static void esperarDialogo(String titulo) throws InterruptedException {
        // Polls every 100 ms for at most 50 rounds (5 s), since the dialog opens on another
        // thread.
        for (int i = 0; i < 50 && !dialogosAbiertos.contains(titulo); i++) {
            Thread.sleep(100);
        }
        assertTrue("No se mostro el dialogo " + titulo, dialogosAbiertos.contains(titulo));
    }
}
