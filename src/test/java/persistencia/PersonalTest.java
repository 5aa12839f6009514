/*
 * Exercises the data-access classes against the backend, using one staff login made once for the
 * whole class. A report's annexes, the report text and a provider's weekly schedule are added,
 * changed and read back, and the added annex and schedule are removed again so their counts return
 * to the starting values. Patients, appointments and the provider's daily agenda are queried, and
 * calling a patient is checked against who owns the appointment. A patient's notification list is
 * then merged through WebServiceUtils.
 */
package persistencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bussines.Propiedades;

import entidad.AnexoInforme;
import entidad.Archivo;
import entidad.Consultorio;
import entidad.DiaSemana;
import entidad.FechaTurno;
import entidad.HorarioPrestador;
import entidad.Informe;
import entidad.Notificacion;
import entidad.Paciente;
import entidad.Persona;
import entidad.Prestador;
import entidad.TipoAnexoInforme;
import entidad.Turno;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import negocio.Backend;

import org.junit.BeforeClass;
import org.junit.Test;

import utils.WebServiceUtils;

/**
 * The calls the clinic's staff makes (a doctor signed in), against the backend stand-in.
 */
public class PersonalTest {

    /**
     * Login shared by every test and set once in iniciar; each DAL call receives it as the acting
     * user.
     */
    private static Persona ruiz;

    @BeforeClass
    public static void iniciar() throws Exception {
        // The backend must be started before ingresar, which returns the signed-in Persona whose
        // prestadores the schedule test uses.
        Backend.iniciar();
        ruiz = Backend.ingresar("mruiz", "mruiz2024");
    }

    @Test
    public void anexosInformeYHorariosSeAgreganCambianYQuitan() throws Exception {
        Informe informe = InformeDAL.traerInforme(ruiz, 1);
        TipoAnexoInforme imagen = new TipoAnexoInforme();
        imagen.setCodigo(1);
        Archivo placa = new Archivo(0, "placa.txt", null, null, "text/plain", "placa.txt", "/Informes/", 2, 1, new Date());
        // The annex returned by agregar is the one modified and removed below, so its codigo
        // identifies the stored row.
        AnexoInforme anexo = AnexoInformeDAL.agregar(ruiz, new AnexoInforme(0, "Placa panoramica", placa, imagen, 1, 1));
        anexo.setDescripcion("Placa panoramica inferior");
        assertEquals("Placa panoramica inferior", AnexoInformeDAL.modificar(ruiz, anexo).getDescripcion());
        // The report's two existing annexes come first and the new one last, so the assertion
        // fixes order as well as content.
        assertEquals(Arrays.asList("Corte sagital", "Corte coronal", "Placa panoramica inferior"), descripciones(AnexoInformeDAL.traerTodos(ruiz, informe)));
        assertTrue(AnexoInformeDAL.eliminar(ruiz, anexo.getCodigo()));
        assertEquals(Arrays.asList("Corte sagital", "Corte coronal"), descripciones(AnexoInformeDAL.traerTodos(ruiz, informe)));

        informe.setDescripcion("RMN de rodilla derecha, revisada");
        assertEquals("RMN de rodilla derecha, revisada", InformeDAL.modificar(ruiz, informe).getDescripcion());
        // Reading the report again shows the new description was stored, not only echoed back by
        // modificar.
        assertEquals("RMN de rodilla derecha, revisada", InformeDAL.traerInforme(ruiz, 1).getDescripcion());

        Prestador prestador = ruiz.getPrestadores().get(0);
        // The count is taken first so the checks below hold whatever schedules the provider
        // already has.
        int antes = HorarioPrestadorDAL.traerTodos(ruiz, prestador.getCodigo()).size();
        DiaSemana jueves = new DiaSemana();
        jueves.setCodigo(4);
        Consultorio consultorio = new Consultorio();
        consultorio.setCodigo(4);
        SimpleDateFormat hora = new SimpleDateFormat("HH:mm");
        HorarioPrestador horario = new HorarioPrestador(0, jueves, prestador, hora.parse("15:00"), hora.parse("18:00"), 30, 6, consultorio, true, null);
        assertTrue(HorarioPrestadorDAL.agregar(ruiz, horario));
        ArrayList<HorarioPrestador> horarios = HorarioPrestadorDAL.traerTodos(ruiz, prestador.getCodigo());
        assertEquals(antes + 1, horarios.size());
        // agregar returns only a boolean, so the new entry is found by its day code; this takes
        // the first Thursday entry and needs the provider to have had none before.
        HorarioPrestador agregado = horarios.stream().filter(h -> h.getDiaSemana().getCodigo() == 4).findFirst().get();
        agregado.setDateHoraHasta(hora.parse("19:00"));
        assertTrue(HorarioPrestadorDAL.modificar(ruiz, agregado));
        // This lookup is by codigo, so it reads the stored end hour of that exact entry.
        assertEquals("19:00", hora.format(HorarioPrestadorDAL.traerTodos(ruiz, prestador.getCodigo()).stream()
                .filter(h -> h.getCodigo() == agregado.getCodigo()).findFirst().get().getDateHoraHasta()));
        assertTrue(HorarioPrestadorDAL.quitar(ruiz, agregado.getCodigo()));
        // quitar brings the count back to its starting value, leaving the provider's schedules as
        // found.
        assertEquals(antes, HorarioPrestadorDAL.traerTodos(ruiz, prestador.getCodigo()).size());
    }

    @Test
    public void pacientesTurnosYAgendaDelPrestador() throws Exception {
        // Filtering by 2 with empty text matches exactly one patient, code 3.
        List<Paciente> pacientes = PacienteDAL.traerPacientesTodos(ruiz, 2, "");
        assertEquals(Arrays.asList(3), pacientes.stream().map(Paciente::getCodigo).collect(Collectors.toList()));
        assertEquals("Sofia", PacienteDAL.traerPaciente(ruiz, 3).getNombre());
        assertEquals("Ruiz", PrestadorDAL.traerPrestador(ruiz, 2).getApellido());
        // SucursalDAL takes the user name and a system property rather than the Persona.
        assertEquals("Sanatorio Norte", SucursalDAL.traerSucursal(ruiz.getUsr(), 2, Propiedades.sistema).getNombre());

        ArrayList<Turno> deSofia = TurnosDAL.traerTurnos(ruiz, pacientes.get(0), Propiedades.clienteId);
        assertEquals(1, deSofia.size());
        Turno turno = deSofia.get(0);
        Date dia = turno.getDateFecha();
        // The provider's agenda for that appointment's day holds just that one appointment.
        assertEquals(Arrays.asList(turno.getCodigo()), TurnosDAL.traerTurnosPrestador(ruiz, dia).stream().map(Turno::getCodigo).collect(Collectors.toList()));
        SimpleDateFormat fecha = new SimpleDateFormat("yyyyMMdd");
        // 86400000 ms is 24*60*60*1000, one day, so the agenda for the next day is empty.
        assertTrue(TurnosDAL.traerTurnosPrestador(ruiz, new Date(dia.getTime() + 86400000L)).isEmpty());
        ArrayList<FechaTurno> dias = FechaTurnoDAL.traerFechasTurnosPrestador(ruiz, dia);
        // Both dates are compared as yyyyMMdd text, so the time of day does not count.
        assertTrue(dias.stream().anyMatch(f -> fecha.format(f.getDateFecha()).equals(fecha.format(dia))));

        // The signed-in provider may call the patient of their own appointment.
        assertTrue(TurnoLlamadorDAL.agregar(ruiz, turno));
        Turno ajeno = new Turno();
        ajeno.setCodigo(1);
        // fail() throws an AssertionError, which the catch of Exception does not take, so a call
        // that succeeds still fails the test.
        try {
            TurnoLlamadorDAL.agregar(ruiz, ajeno);
            fail();
        } catch (Exception e) {
            assertEquals("Solo el prestador del turno puede llamar al paciente", e.getMessage());
        }
    }

    @Test
    public void notificacionesDelPacienteYSuActualizacion() throws Exception {
        // A patient login, since the notifications are read for this Persona and not for the staff
        // user.
        Persona juan = Backend.ingresar("juan", "juan1234");
        ArrayList<Notificacion> actuales = NotificacionDAL.traerNotificacionesPaciente(juan);
        // The codes are sorted because only which codes come back is checked, not their order.
        assertEquals(Arrays.asList(1, 2, 3), actuales.stream().map(Notificacion::getCodigo).sorted().collect(Collectors.toList()));

        // A second read supplies the list to edit; actuales is passed below as the stored state.
        ArrayList<Notificacion> cambios = NotificacionDAL.traerNotificacionesPaciente(juan);
        // Code 1 is flagged for deletion and the flag is cleared on every other notification.
        cambios.forEach(n -> n.setDebeEliminarse(n.getCodigo() == 1));
        cambios.forEach(n -> n.setAsunto(n.getCodigo() == 2 ? "Informe disponible (corregido)" : n.getAsunto()));
        Notificacion nueva = new Notificacion();
        nueva.setCodigo(9);
        cambios.add(0, nueva);
        // 8 comes after 9 and stays in code order; 10, new but already deleted, is not added, even to an empty list.
        cambios.add(1, new Notificacion(8, "Nueva", new Date(), "Encuesta", "Clinica", "Juan"));
        Notificacion borrada = new Notificacion(10, "Borrada", new Date(), "Aviso", "Clinica", "Juan");
        borrada.setDebeEliminarse(true);
        cambios.add(2, borrada);
        // With a null current list, a single item flagged for deletion yields an empty result.
        assertTrue(WebServiceUtils.agregarEditarEliminarObjetos(new ArrayList<>(Arrays.asList(borrada)), null).isEmpty());
        List<?> resultado = WebServiceUtils.agregarEditarEliminarObjetos(cambios, actuales);
        // Code 1 is gone and code 10 never added, while 2, 3, 8 and 9 remain in ascending code
        // order.
        assertEquals(Arrays.asList(2, 3, 8, 9), resultado.stream().map(n -> ((Notificacion) n).getCodigo()).collect(Collectors.toList()));
        // The edited subject of code 2 survives the merge; null subjects, such as the one on code
        // 9, are skipped by the check.
        assertTrue(resultado.stream().anyMatch(n -> ((Notificacion) n).getAsunto() != null && ((Notificacion) n).getAsunto().equals("Informe disponible (corregido)")));
    }

    /**
     * Keeps list order, so assertions on the result compare order too.
     */
    private static List<String> descripciones(List<AnexoInforme> anexos) {
        return anexos.stream().map(AnexoInforme::getDescripcion).collect(Collectors.toList());
    }
}
