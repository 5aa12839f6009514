/*
 * Walks the doctors' schedule feature through the base class's helpers: sign in, open
 * VentanaPrestadores, then answer the clinic, specialty and doctor wizard steps it starts for a
 * result. Each step is taken with siguiente, answered by elegir and its result handed back with
 * devolver before the next step is opened. That order matters, because started intents are taken
 * from a queue one at a time. The schedule is read from DetallesPrestador by horarios, and a
 * second path enters from a clinic's details with the clinic already set.
 */
package com.dalnebex.misturnosmovil;

import android.Manifest;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.Interfaz.Wizzards.ClinicasWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.EspecialidadesWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.PrestadoresWizzard;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Doctors' schedules: clinic, specialty and doctor, then one row per weekday with morning and afternoon hours. */
public class PrestadoresTest extends PruebaApp {

    @Test
    public void horariosDeLosMedicosPorClinicaYDesdeElDetalleDeUnaClinica() {
        // Grants the permission on the shadow application before any screen opens, so the screens'
        // location permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Principal principal = iniciarSesion("juan", "juan1234");
        pulsarBoton(principal, "Horarios Médicos");
        VentanaPrestadores ventana = siguiente(VentanaPrestadores.class);
        // Asking for the schedule before choosing a doctor.
        pulsar(ventana, R.id.btnHorarios);
        // No doctor is chosen yet, so this toast is the only effect checked and no wizard step is
        // started.
        assertEquals("Debe escoger un prestador", ShadowToast.getTextOfLatestToast());

        ClinicasWizzard clinicas = elegir(ventana, ClinicasWizzard.class, R.id.listaMedicos, "Clinica Central");
        // Two clinics are listed, which is why elegir had to tap a row rather than see the step
        // finish by itself.
        assertEquals(2, filas((ListView) clinicas.findViewById(R.id.listaMedicos)).size());
        // Back from the specialties goes back to the clinics, as there are two.
        EspecialidadesWizzard atras = siguiente(EspecialidadesWizzard.class);
        // The back key finishes the step without a choice; devolver then hands that result to
        // ventana.
        atras.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        devolver(ventana, atras);
        // The cancelled step leaves the schedule window open, and the clinic step is started again
        // below.
        assertFalse(ventana.isFinishing());
        elegir(ventana, ClinicasWizzard.class, R.id.listaMedicos, "Clinica Central");
        EspecialidadesWizzard especialidades = elegir(ventana, EspecialidadesWizzard.class, R.id.lista, "Cardiologia");
        assertEquals(Arrays.asList("Cardiologia", "Clinica medica"), filas((ListView) especialidades.findViewById(R.id.lista)));
        elegir(ventana, PrestadoresWizzard.class, R.id.lista, "Perez Carlos");
        assertEquals("Clinica Central", texto(ventana, R.id.txtSucursal));
        assertEquals("Cardiologia", texto(ventana, R.id.txtEspecialidad));
        DetallesPrestador detalles = siguiente(DetallesPrestador.class);
        assertEquals("Perez Carlos", texto(detalles, R.id.txtPrestador));
        // The details list every specialty of the doctor, not only the one chosen in the wizard.
        assertEquals("Especialidad: Cardiologia, Clinica medica", texto(detalles, R.id.txtEspecialidad));
        // Rows read day, morning and afternoon hours; an empty side means no hours in that half,
        // as on Tuesday, and weekdays without hours are not listed.
        assertEquals(Arrays.asList("Martes |  | 14:00 a 17:00", "Jueves | 08:00 a 10:00 | 14:00 a 17:00", "Viernes | 08:00 a 10:00 | "), horarios(detalles));

        // Back from the schedule goes back to the doctors of the specialty.
        detalles.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        devolver(ventana, detalles);
        PrestadoresWizzard prestadores = elegir(ventana, PrestadoresWizzard.class, R.id.lista, "Perez Carlos");
        // Only one doctor is listed this time, and elegir covers both a tapped row and a step that
        // chose by itself.
        assertEquals(1, filas((ListView) prestadores.findViewById(R.id.lista)).size());
        siguiente(DetallesPrestador.class);

        // From a clinic's details the clinic step is skipped.
        pulsarBoton(principal, getString(R.string.nombreListaClinicas));
        // The clinics list opened from home is not a wizard step for a result, so its row is
        // tapped with pulsarFila and not with elegir.
        ClinicasWizzard asociadas = siguiente(ClinicasWizzard.class);
        pulsarFila((ListView) asociadas.findViewById(R.id.listaMedicos), "Sanatorio Norte");
        DetallesClinica clinica = siguiente(DetallesClinica.class);
        pulsar(clinica, R.id.btnMedicos);
        ventana = siguiente(VentanaPrestadores.class);
        // The clinic is already shown before any step is answered, so the next step started is the
        // specialties one.
        assertEquals("Sanatorio Norte", texto(ventana, R.id.txtSucursal));
        especialidades = elegir(ventana, EspecialidadesWizzard.class, R.id.lista, "Pediatria");
        // The specialties listed are those of Sanatorio Norte, not the Clinica Central ones seen
        // earlier.
        assertEquals(Arrays.asList("Odontologia", "Pediatria"), filas((ListView) especialidades.findViewById(R.id.lista)));
        elegir(ventana, PrestadoresWizzard.class, R.id.lista, "Diaz Laura");
        detalles = siguiente(DetallesPrestador.class);
        assertEquals(Arrays.asList("Lunes | 08:00 a 11:00 | ", "Martes | 08:00 a 11:00 | ", "Miercoles | 08:00 a 11:00 | ", "Jueves | 08:00 a 11:00 | ",
                "Viernes | 08:00 a 11:00 | "), horarios(detalles));
    }

    /**
     * Waits for the adapter to have rows, since the schedule loads in the background. It then
     * builds each row with getView(i, null, lista) and reads the three fields by id, because
     * textos would drop empty fields and shift the columns.
     */
    private static List<String> horarios(DetallesPrestador detalles) {
        ListView lista = (ListView) detalles.findViewById(R.id.listaHorariosMedicos);
        esperarHasta(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            filas.add(((TextView) fila.findViewById(R.id.txtDia)).getText() + " | " + ((TextView) fila.findViewById(R.id.txtHorarioMañana)).getText()
                    + " | " + ((TextView) fila.findViewById(R.id.txtHorarioTarde)).getText());
        }
        return filas;
    }

    /**
     * Resource strings come from the application because the test class is not a Context; used for
     * the clinics button label.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
