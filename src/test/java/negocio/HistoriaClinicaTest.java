/*
 * Reads a patient's clinical history, adds a new entry with a diagnosis, lists it as display
 * items, filters it by text, edits it and reads it back from the backend. The steps share one
 * login and depend on their order: the entry added here is the one listed, filtered, changed and
 * read again.
 */
package negocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AuxiliaresListaEntidad.ItemEvolucionHistoriaClinica;

import entidad.Diagnostico;
import entidad.EvolucionHistoriaClinica;
import entidad.Persona;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import persistencia.DiagnosticoDAL;

/**
 * A doctor's clinical history of a patient: read, write, change, list and search, against the
 * backend stand-in.
 */
public class HistoriaClinicaTest {

    @BeforeClass
    public static void iniciar() throws Exception {
        Backend.iniciar();
    }

    @Test
    public void evolucionesDeUnPacienteSeAgreganModificanListanYFiltran() throws Exception {
        Persona ruiz = Backend.ingresar("mruiz", "mruiz2024");
        // The seed data gives patient 1 a single earlier entry, used to take the patient and
        // history ids.
        ArrayList<EvolucionHistoriaClinica> previas = EvolucionHistoriaClinicaBLL.traer(ruiz, 1);
        assertEquals(1, previas.size());
        EvolucionHistoriaClinica control = previas.get(0);
        // The four diagnoses are expected in this order; the first, "Caries dental", is attached
        // to the new entry.
        ArrayList<Diagnostico> diagnosticos = DiagnosticoDAL.traer(ruiz, 2);
        assertEquals(Arrays.asList("Caries dental", "Gingivitis", "Hipertension arterial", "Control de salud"),
                diagnosticos.stream().map(Diagnostico::getNombre).collect(Collectors.toList()));

        // Drops seconds and milliseconds, so the date survives a round trip that keeps only
        // minutes; 12:34:56.789 becomes 12:34:00.000.
        Date hoy = new Date(System.currentTimeMillis() / 60000 * 60000);
        EvolucionHistoriaClinica nueva = new EvolucionHistoriaClinica(0, "Extraccion de muela", "Pieza 36 con caries profunda.", hoy,
                control.getPaciente(), ruiz.getPrestadores().get(0), control.getHistoriaClinicaId(), 0, 1, ruiz.getUsr().getCodigo(),
                diagnosticos.get(0), hoy);
        assertTrue(EvolucionHistoriaClinicaBLL.agregar(ruiz, nueva));
        ArrayList<EvolucionHistoriaClinica> todas = EvolucionHistoriaClinicaBLL.traer(ruiz, 1);
        assertEquals(2, todas.size());

        // The list is expected with the new entry first and the earlier control after it.
        ArrayList<ItemEvolucionHistoriaClinica> items = EvolucionHistoriaClinicaBLL.listadoAItemEvolucionHistoriaClinica(todas, true);
        assertEquals(Arrays.asList("Extraccion de muela", "Control odontologico"),
                items.stream().map(ItemEvolucionHistoriaClinica::getTitulo).collect(Collectors.toList()));
        EvolucionHistoriaClinica agregada = items.get(0).getEvolucionHistoriaClinica();
        assertEquals(hoy, agregada.getDateFecha());
        assertEquals("Caries dental", agregada.getDiagnostico().getNombre());
        // "MUELA" matches "Extraccion de muela", so the filter ignores case and returns only the
        // new entry.
        assertEquals(Arrays.asList(agregada), EvolucionHistoriaClinicaBLL.filtrar(todas, "MUELA"));

        agregada.setDescripcion("Pieza 36 extraida sin complicaciones.");
        assertTrue(EvolucionHistoriaClinicaBLL.modificar(ruiz, agregada));
        // Reads back by code, so the check sees what the backend stored, not the object modified
        // in memory.
        EvolucionHistoriaClinica leida = EvolucionHistoriaClinicaBLL.traerEvolucionHistoriaClinica(ruiz, agregada.getCodigo());
        assertEquals("Pieza 36 extraida sin complicaciones.", leida.getDescripcion());
        assertEquals(hoy, leida.getDateFecha());
    }
}
