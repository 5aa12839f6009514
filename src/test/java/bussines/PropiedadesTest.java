/*
 * Tests Propiedades, which stores dates under string keys in a given folder, separately for
 * reports, clinic icons and report icons.
 */
package bussines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

/**
 * The dates of the downloaded reports and icons, kept in one properties file per kind.
 */
public class PropiedadesTest {

    @Test
    public void cadaClaveGuardaSuFechaSinBorrarLasOtras() throws Exception {
        File carpeta = Files.createTempDirectory("propiedades").toFile();
        Date primera = new Date(1700000000000L);
        Date segunda = new Date(1710000000000L);
        Propiedades.addFechaInforme(carpeta, "INF-000101", primera);
        Propiedades.addFechaInforme(carpeta, "INF-000102", segunda);
        // Writing the first key again with the second instant must overwrite its value, while the
        // other report key keeps its own.
        Propiedades.addFechaInforme(carpeta, "INF-000101", segunda);
        Propiedades.addFechaIconoClinica(carpeta, "clinicacentral", primera);
        Propiedades.addFechaIconoInforme(carpeta, "resonancia", segunda);

        assertEquals(segunda, Propiedades.getFechaInforme(carpeta, "INF-000101"));
        assertEquals(segunda, Propiedades.getFechaInforme(carpeta, "INF-000102"));
        // A key saved only as a clinic icon must be absent from the report store, which shows that
        // the kinds do not share entries.
        assertNull(Propiedades.getFechaInforme(carpeta, "clinicacentral"));
        assertEquals(primera, Propiedades.getFechaIconoClinica(carpeta, "clinicacentral"));
        assertEquals(segunda, Propiedades.getFechaIconoInforme(carpeta, "resonancia"));
    }
}
