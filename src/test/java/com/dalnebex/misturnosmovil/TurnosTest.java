/*
 * Robolectric tests that cover booking, the list of turnos and the details screen. They walk the
 * booking wizard (clinic, type, specialty or study group, provider, date, hour, confirmation), the
 * user's list of turnos with search, pull-to-refresh and adding, and the details screen with
 * cancel and pre-confirm. Each test taps through screens and then reads the same data back through
 * the TurnosBLL, FechaTurnoBLL and PrestadorBLL calls, so the UI and the server must agree. Each
 * wizard step is taken with siguiente, acted on and handed back to its parent with devolver.
 * Because lists and dialogs load asynchronously, checks poll with esperarHasta instead of
 * asserting at once.
 */
package com.dalnebex.misturnosmovil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.Interfaz.Wizzards.ClinicasWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.EspecialidadesWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.EstudiosWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.FechaWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.GrupoEstudioWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.PrestadoresWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.TipoTurnoWizzard;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.stacktips.view.CustomCalendarView;
import com.stacktips.view.DayView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import AuxiliaresListaEntidad.ItemTurno;
import entidad.Persona;
import entidad.Prestador;
import entidad.Turno;
import negocio.Backend;
import negocio.FechaTurnoBLL;
import negocio.PrestadorBLL;
import negocio.TurnosBLL;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking by specialty and of a study, the list of my turnos, and a turno's details with cancel and pre-confirm. */
public class TurnosTest extends PruebaApp {

    /**
     * Granted before each test, so code that checks ACCESS_FINE_LOCATION, such as the screen with
     * the map, finds it already granted.
     */
    @Before
    public void permitirUbicacion() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void reservaPorEspecialidadPresencialYPorVideoConsulta() throws Exception {
        Principal principal = iniciarSesion("juan", "juan1234");
        // The logged-in user is read back from the main screen's intent, so the business-layer
        // calls below ask as the same user the UI uses.
        Persona juan = persona(principal);
        pulsarBoton(principal, "Nuevo Turno (Presencial");
        AgregarTurnoSeleccionModalidad modalidad = siguiente(AgregarTurnoSeleccionModalidad.class);
        pulsarBoton(modalidad, "Turno Presencial");
        AgregarTurnoGenerico agregar = siguiente(AgregarTurnoGenerico.class);
        // The returned step can still be read after the choice, which lets the row counts below
        // check what each step offered.
        ClinicasWizzard clinicas = elegir(agregar, ClinicasWizzard.class, R.id.listaMedicos, "Clinica Central");
        assertEquals(2, filas((ListView) clinicas.findViewById(R.id.listaMedicos)).size());
        TipoTurnoWizzard tipos = elegir(agregar, TipoTurnoWizzard.class, R.id.lista, "Medicos");
        assertEquals(Arrays.asList("Medicos", "Estudios por imagenes"), filas((ListView) tipos.findViewById(R.id.lista)));
        EspecialidadesWizzard especialidades = elegir(agregar, EspecialidadesWizzard.class, R.id.lista, "Clinica medica");
        assertEquals(Arrays.asList("Cardiologia", "Clinica medica"), filas((ListView) especialidades.findViewById(R.id.lista)));
        PrestadoresWizzard prestadores = elegir(agregar, PrestadoresWizzard.class, R.id.lista, "Perez Carlos");
        assertEquals(2, filas((ListView) prestadores.findViewById(R.id.lista)).size());
        // The provider is taken from the step's result extra "Prestador", so the availability
        // checks below use exactly the provider the UI handed on.
        Prestador carlos = (Prestador) shadowOf(prestadores).getResultIntent().getExtras().get("Prestador");

        FechaWizzard fecha = abrirCalendario();
        assertEquals("Perez Carlos atiende: Martes de 14:00 a 17:00, Jueves de 14:00 a 17:00.", mensajeDialogo());
        aceptarDialogo();
        List<DayView> libres = dias(fecha, Color.GREEN);
        Date mes = ((CustomCalendarView) fecha.findViewById(R.id.calendarView)).getCurrentCalendar().getTime();
        // The count is compared for the month the calendar actually shows (mes), which may be the
        // next one if abrirCalendario moved on. Every green day must match one free date from the
        // business layer.
        assertEquals(FechaTurnoBLL.traer(juan, carlos.getCodigo(), -1, mes, false).size(), libres.size());
        // A day without free slots can't be chosen.
        DayView sinTurnos = dias(fecha, 0).stream().filter(d -> !libres.contains(d) && d.getDate().after(new Date())
                && d.getDate().getMonth() == mes.getMonth()).findFirst().get();
        // A day counts as having no slots only if it is not green, lies in the future and belongs
        // to the shown month, because the grid also shows days of the months on either side.
        // findFirst().get() throws if no such day exists.
        sinTurnos.performClick();
        assertEquals(View.GONE, fecha.findViewById(R.id.btnSeleccionar).getVisibility());
        assertEquals(View.VISIBLE, fecha.findViewById(R.id.txtSinTurnos).getVisibility());
        Date dia = elegirDia(agregar, fecha, libres.get(0));

        // These are the slots the server reports for the chosen day. elegirHora waits until the
        // hour list holds exactly that many rows.
        List<Turno> vacios = TurnosBLL.traerTurnosVacios(juan, carlos, dia, null, null, false);
        AlertDialog confirmacion = elegirHora(agregar, vacios.size());
        // The regex strips the dialog title at the start and the two button labels at the end,
        // leaving only the fields. For example, "Confirmar Turno | F | ... | Cancelar | Confirmar"
        // becomes "F | ...".
        assertEquals(vacios.get(0).obtenerFechaFormateada() + " | Clinica Central | Perez Carlos | Mutual: Obra Social Provincial | 3515551234 | juan.martinez@correo.test",
                textos(confirmacion.getWindow().getDecorView()).replaceAll("^Confirmar Turno \\| | \\| Cancelar \\| Confirmar$", ""));
        ((EditText) confirmacion.findViewById(R.id.txtCelular)).setText("3515550000");
        ((EditText) confirmacion.findViewById(R.id.txtMail)).setText("juan.nuevo@correo.test");
        // The phone and mail edited just above are the ones the booking must store; the assertions
        // on the reserved turno check this.
        confirmacion.findViewById(R.id.btnConfirmar).performClick();
        assertTrue(textos(alerta().getWindow().getDecorView()).contains("Con Exito. En los proximos minutos recibira un Mensaje con la Informacion del Turno.\n\nTraer electrocardiogramas"));
        aceptarDialogo();
        // Results go back inner step first: booking to modality, then modality to main. After
        // that, the main screen opens the details of the new turno, which siguiente picks up.
        devolver(modalidad, agregar);
        devolver(principal, modalidad);

        DetallesTurno detalles = siguiente(DetallesTurno.class);
        assertEquals("Perez Carlos", texto(detalles, R.id.nombreMedico));
        assertEquals(vacios.get(0).obtenerFechaFormateada(), texto(detalles, R.id.fecha));
        // turnoDel matches on the formatted date and time, so this finds the booking made through
        // the dialog and throws if the server lacks it.
        Turno reservado = turnoDel(juan, vacios.get(0).obtenerFechaFormateada());
        assertEquals("Pendiente", reservado.getEstado().getNombre());
        assertEquals("juan.nuevo@correo.test", reservado.getPaciente().getMail());
        assertEquals("3515550000", reservado.getPaciente().getCelular());

        // By video: the only clinic and specialty with video calls are chosen by themselves.
        pulsarBoton(principal, "Nuevo Turno (Presencial");
        modalidad = siguiente(AgregarTurnoSeleccionModalidad.class);
        pulsarBoton(modalidad, "Video Consulta");
        agregar = siguiente(AgregarTurnoGenerico.class);
        elegir(agregar, ClinicasWizzard.class, R.id.listaMedicos, "Clinica Central");
        elegir(agregar, EspecialidadesWizzard.class, R.id.lista, "Clinica medica");
        prestadores = elegir(agregar, PrestadoresWizzard.class, R.id.lista, "Gomez Ana");
        // With video consultation, only one provider is offered in the list.
        assertEquals(1, filas((ListView) prestadores.findViewById(R.id.lista)).size());
        fecha = abrirCalendario();
        assertEquals("Gomez Ana atiende por videoconsulta: Martes de 18:00 a 20:00.", mensajeDialogo());
        aceptarDialogo();
        elegirDia(agregar, fecha, dias(fecha, Color.GREEN).get(0));
        // -1 accepts any number of slots, since the test doesn't compute the expected count here.
        confirmacion = elegirHora(agregar, -1);
        String hora = ((TextView) confirmacion.findViewById(R.id.txtFecha)).getText().toString();
        // The hour must be 18 or 19 and a two-digit minute, which places it inside the 18:00 to
        // 20:00 video window announced above.
        assertTrue(hora.matches(".* 1[89]:\\d\\d"));
        confirmacion.findViewById(R.id.btnConfirmar).performClick();
        assertTrue(mensaje(alerta()).startsWith("Turno solicitado Con Exito."));
        aceptarDialogo();
        devolver(modalidad, agregar);
        devolver(principal, modalidad);
        detalles = siguiente(DetallesTurno.class);
        // A video booking has no place to show, so the details hide the map.
        assertEquals(View.GONE, detalles.findViewById(R.id.map).getVisibility());
        assertTrue(turnoDel(juan, hora).isTurnoVideoLlamada());
    }

    @Test
    public void reservaDeEstudioBuscandoElGrupo() throws Exception {
        Principal principal = iniciarSesion("juan", "juan1234");
        Persona juan = persona(principal);
        pulsarBoton(principal, "Nuevo Turno");
        AgregarTurnoGenerico agregar = siguiente(AgregarTurnoGenerico.class);
        elegir(agregar, ClinicasWizzard.class, R.id.listaMedicos, "Clinica Central");
        elegir(agregar, TipoTurnoWizzard.class, R.id.lista, "Estudios por imagenes");

        // The group step is taken by hand instead of through elegir, because its search is
        // exercised before anything is chosen.
        GrupoEstudioWizzard grupos = siguiente(GrupoEstudioWizzard.class);
        ListView listaGrupos = (ListView) grupos.findViewById(R.id.lista);
        // The groups load asynchronously, so the test waits for both of them before searching.
        esperarHasta(() -> filas(listaGrupos).equals(Arrays.asList("Resonancia magnetica", "Ecografias")));
        buscar(grupos, "tomografia");
        esperarHasta(() -> filas(listaGrupos).isEmpty());
        // The upper-case query still matches, so the search ignores case.
        buscar(grupos, "ECO");
        esperarHasta(() -> filas(listaGrupos).equals(Arrays.asList("Ecografias")));
        pulsarFila(listaGrupos, "Ecografias");
        // The chosen group goes back to the booking screen, which then opens the study step.
        devolver(agregar, grupos);
        EstudiosWizzard estudios = elegir(agregar, EstudiosWizzard.class, R.id.lista, "Ecografia tiroidea");
        assertEquals(2, filas((ListView) estudios.findViewById(R.id.lista)).size());

        FechaWizzard fecha = abrirCalendario();
        List<DayView> libres = dias(fecha, Color.GREEN);
        Date mes = ((CustomCalendarView) fecha.findViewById(R.id.calendarView)).getCurrentCalendar().getTime();
        // The same count check as for a provider, with the arguments the business layer takes for
        // a study booking.
        assertEquals(FechaTurnoBLL.traer(juan, -1, 4, mes, false).size(), libres.size());
        elegirDia(agregar, fecha, libres.get(0));
        AlertDialog confirmacion = elegirHora(agregar, -1);
        String hora = ((TextView) confirmacion.findViewById(R.id.txtFecha)).getText().toString();
        confirmacion.findViewById(R.id.btnConfirmar).performClick();
        assertTrue(textos(alerta().getWindow().getDecorView()).contains("Ayuno de 6 horas y vejiga llena."));
        aceptarDialogo();
        // This path had no modality screen, so the booking screen's result goes straight back to
        // the main screen.
        devolver(principal, agregar);

        DetallesTurno detalles = siguiente(DetallesTurno.class);
        // For a study, the equipment name stands where a provider's name would be, and the
        // comparison includes its two leading spaces.
        assertEquals("  Ecografo", texto(detalles, R.id.nombreMedico));
        assertEquals("\nAyuno de 6 horas y vejiga llena.", texto(detalles, R.id.detalleTurno));
        assertEquals("Ecografo", turnoDel(juan, hora).getEquipo().getNombre());
    }

    @Test
    public void misTurnosBuscarRefrescarYAgregar() throws Exception {
        Principal principal = iniciarSesion("juan", "juan1234");
        Persona juan = persona(principal);
        pulsarBoton(principal, "Turnos");
        SeleccionTurno seleccion = siguiente(SeleccionTurno.class);
        pulsarBoton(seleccion, "Mis Turnos");
        VentanaTurnos ventana = siguiente(VentanaTurnos.class);
        ListView lista = (ListView) ventana.findViewById(R.id.listaProductos);
        ArrayList<Turno> delServidor = TurnosBLL.traerTurnos(juan, null);
        // The rows load asynchronously, so the test waits until they match the count the server
        // returned directly.
        esperarHasta(() -> filas(lista).size() == delServidor.size());
        assertEquals(5, delServidor.size());
        assertTrue(String.join("\n", filas(lista)).contains("Clinica Central | Perez Carlos"));
        assertTrue(String.join("\n", filas(lista)).contains("Sanatorio Norte | Diaz Laura"));

        // The lower-case query matches the provider's name, leaving only that provider's two
        // turnos.
        buscar(ventana, "perez");
        esperarHasta(() -> filas(lista).size() == 2);
        assertTrue(filas(lista).stream().allMatch(f -> f.contains("Perez Carlos")));
        buscar(ventana, "Dr. Nadie");
        esperarHasta(() -> filas(lista).isEmpty());
        // An empty query restores all five rows.
        buscar(ventana, "");
        esperarHasta(() -> filas(lista).size() == 5);

        // Pull to refresh brings what changed on the server.
        Turno quinto = delServidor.stream().filter(t -> t.getCodigo() == 5).findFirst().get();
        // The server is changed behind the screen's back. State 3 shows as "(Pen. Cancelar)", as
        // the cancel flow in detallesCancelarYPreconfirmar also confirms.
        assertTrue(TurnosBLL.modificarEstadoTurno(juan, quinto, 3, "Cambio de planes"));
        // The refresh listener is private, so it is read from the mListener field by reflection
        // and called directly, as a pull gesture would. This depends on that private field keeping
        // its name.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(ventana.findViewById(R.id.activity_main_swipe_refresh_layout))).onRefresh();
        esperarHasta(() -> String.join("\n", filas(lista)).contains(quinto.obtenerFechaFormateada() + " | Pac. Juan Martinez | (Pen. Cancelar)"));

        // Adding from the menu: the new turno joins the list and the search.
        shadowOf(ventana).clickMenuItem(R.id.menuAgregarTurno);
        AgregarTurnoGenerico agregar = siguiente(AgregarTurnoGenerico.class);
        elegir(agregar, ClinicasWizzard.class, R.id.listaMedicos, "Sanatorio Norte");
        elegir(agregar, TipoTurnoWizzard.class, R.id.lista, "Medicos");
        elegir(agregar, EspecialidadesWizzard.class, R.id.lista, "Pediatria");
        elegir(agregar, PrestadoresWizzard.class, R.id.lista, "Diaz Laura");
        FechaWizzard fecha = abrirCalendario();
        // Dismisses the provider's schedule dialog without checking its text.
        aceptarDialogo();
        elegirDia(agregar, fecha, dias(fecha, Color.GREEN).get(0));
        AlertDialog confirmacion = elegirHora(agregar, -1);
        // Meanwhile another patient takes that slot: the refusal is shown and the list no longer offers it.
        ListView horas = (ListView) agregar.findViewById(R.id.listaTurnos);
        // A Turno carrying only the code of the first offered slot is booked under a second
        // account. The slot is therefore taken after the dialog opened but before this user
        // confirms.
        Turno tomado = new Turno();
        tomado.setCodigo(((ItemTurno) horas.getAdapter().getItem(0)).getTurno().getCodigo());
        assertNotNull(TurnosBLL.nuevoTurno(Backend.ingresar("sofia", "sofia"), tomado, false, 2, null, -1, false, null, null));
        confirmacion.findViewById(R.id.btnConfirmar).performClick();
        assertEquals("El turno no se pudo agregar. Intente mas tarde.", mensaje(alerta()));
        aceptarDialogo();
        // After the refusal the hour list reloads, and the test waits until its first slot is no
        // longer the taken one.
        esperarHasta(() -> horas.getAdapter().getCount() > 0 && ((ItemTurno) horas.getAdapter().getItem(0)).getTurno().getCodigo() != tomado.getCodigo());
        confirmacion = elegirHora(agregar, -1);
        confirmacion.findViewById(R.id.btnConfirmar).performClick();
        // At this clinic the booking is only requested, so the message says the outcome will come
        // later and the new row reads "(Solicitado)".
        assertEquals("Turno solicitado. En los proximos minutos se notificara si se agrego con exito. | Aceptar", textos(alerta().getWindow().getDecorView()));
        aceptarDialogo();
        devolver(ventana, agregar);
        // The list already has six rows right after returning, with no wait, and the server
        // agrees.
        assertEquals(6, filas(lista).size());
        assertEquals(6, TurnosBLL.traerTurnos(juan, null).size());
        // The query must match both the provider's earlier turno and the one just requested.
        buscar(ventana, "diaz");
        esperarHasta(() -> filas(lista).size() == 2);
        assertTrue(String.join("\n", filas(lista)).contains("(Solicitado)"));
    }

    @Test
    public void detallesCancelarYPreconfirmar() throws Exception {
        Principal principal = iniciarSesion("juan", "juan1234");
        Persona juan = persona(principal);
        // A pending turno at Sanatorio Norte, which lets neither cancel nor pre-confirm from the app.
        Prestador laura = PrestadorBLL.traerPrestadoresTodosFiltrado(juan, 2, 2, 1, false, null).get(0);
        // Books the first free slot of the provider's first free date straight through the
        // business layer, which is why the list below waits for six rows.
        Turno enNorte = TurnosBLL.nuevoTurno(juan, TurnosBLL.traerTurnosVacios(juan, laura, laura.getDateFechaPrimerTurnoLibre(), null, null, false).get(0),
                false, 2, null, -1, false, null, null);
        pulsarBoton(principal, "Mis Turnos");
        VentanaTurnos ventana = siguiente(VentanaTurnos.class);
        ListView lista = (ListView) ventana.findViewById(R.id.listaProductos);
        esperarHasta(() -> filas(lista).size() == 6);
        DetallesTurno detalles = abrirTurno(ventana, enNorte.obtenerFechaFormateada());
        // At this clinic the details screen hides both the cancel and the pre-confirm buttons.
        assertEquals(View.GONE, detalles.findViewById(R.id.btnCancelarTurno).getVisibility());
        assertEquals(View.GONE, detalles.findViewById(R.id.btnConfirmarTurno).getVisibility());
        // Cancelling a cancelled turno from the menu asks, then does nothing.
        detalles = abrirTurno(ventana, turnoCodigo(juan, 4).obtenerFechaFormateada());
        assertEquals(View.GONE, detalles.findViewById(R.id.btnCancelarTurno).getVisibility());
        shadowOf(detalles).clickMenuItem(R.id.cancelar);
        AlertDialog pregunta = alerta();
        pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar();
        // No new dialog may follow the question, and the state stays "Cancelado".
        assertSame(pregunta, ShadowDialog.getLatestDialog());
        assertEquals("Cancelado", turnoCodigo(juan, 4).getEstado().getNombre());

        Turno segundo = turnoCodigo(juan, 2);
        detalles = abrirTurno(ventana, segundo.obtenerFechaFormateada());
        assertEquals("Gomez Ana", texto(detalles, R.id.nombreMedico));
        assertEquals("Clinica Central", texto(detalles, R.id.nombreClinica));
        assertEquals(segundo.obtenerFechaFormateada(), texto(detalles, R.id.fecha));
        assertEquals("Av. Colon 1200, Cordoba", texto(detalles, R.id.direccion));
        assertTrue(texto(detalles, R.id.tiempoRestante).startsWith("Faltan "));
        // A turno without a note shows only the newline that precedes the note text.
        assertEquals("\n", texto(detalles, R.id.detalleTurno));
        WebView informacion = (WebView) detalles.findViewById(R.id.webViewInformacionTurno);
        assertEquals(View.VISIBLE, informacion.getVisibility());
        // The web view must hold exactly the HTML the business layer returns for this turno.
        assertEquals(TurnosBLL.traerInformacionTurno(juan, segundo), shadowOf(informacion).getLastLoadDataWithBaseURL().data);
        assertEquals("Total a pagar $ 1500.0", texto(detalles, R.id.txtPrecioTurno));
        List<MarkerOptions> marcadores = ((MapFragment) detalles.getFragmentManager().findFragmentById(R.id.map)).getMapa().getMarcadores();
        assertEquals(1, marcadores.size());
        assertEquals("Clinica Central", marcadores.get(0).getTitle());
        // There must be one marker, titled with the clinic, at this latitude within 1e-9.
        assertEquals(-31.4135, marcadores.get(0).getPosition().latitude, 1e-9);

        // Cancel with a reason.
        pulsar(detalles, R.id.btnCancelarTurno);
        aceptarDialogo();
        AlertDialog motivo = alerta();
        escribirEnDialogo(motivo, "Viaje de trabajo");
        motivo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the reason dialog, so the result alert
        // exists before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("El turno se cancelara en los proximos minutos", mensaje(alerta()));
        aceptarDialogo();
        // Back on the list, the row shows the pending cancel. The server holds state 3 and stores
        // the reason as the turno's observations.
        devolver(ventana, detalles);
        assertTrue(String.join("\n", filas(lista)).contains(segundo.obtenerFechaFormateada() + " | Pac. Juan Martinez | (Pen. Cancelar)"));
        assertEquals(3, turnoCodigo(juan, 2).getEstado().getCodigo());
        assertEquals("Viaje de trabajo", turnoCodigo(juan, 2).getObservaciones());

        // Pre-confirm: the list shows the new state and the button does not come back.
        String quinto = turnoCodigo(juan, 5).obtenerFechaFormateada();
        detalles = abrirTurno(ventana, quinto);
        pulsar(detalles, R.id.btnConfirmarTurno);
        aceptarDialogo();
        assertEquals("El turno se confirmara en los proximos minutos", mensaje(alerta()));
        aceptarDialogo();
        devolver(ventana, detalles);
        assertTrue(String.join("\n", filas(lista)).contains(quinto + " | Pac. Juan Martinez | (Pre Confirmado)"));
        // Pre-confirming sets state 10, which the list shows as "(Pre Confirmado)".
        assertEquals(10, turnoCodigo(juan, 5).getEstado().getCodigo());
        detalles = abrirTurno(ventana, quinto);
        // Once pre-confirmed, the confirm button stays hidden while cancel remains available.
        assertEquals(View.GONE, detalles.findViewById(R.id.btnConfirmarTurno).getVisibility());
        assertEquals(View.VISIBLE, detalles.findViewById(R.id.btnCancelarTurno).getVisibility());
        assertEquals("\nTraer electrocardiogramas y estudios previos.", texto(detalles, R.id.detalleTurno));
    }

    @Test
    public void unaFilaTocadaMientrasSeBuscaNoEligeNada() throws Exception {
        Principal principal = iniciarSesion("juan", "juan1234");
        pulsarBoton(principal, "Nuevo Turno");
        AgregarTurnoGenerico agregar = siguiente(AgregarTurnoGenerico.class);
        // The clinic step and the specialty step are each tapped mid-search and must ignore that
        // tap.
        elegirBuscando(agregar, ClinicasWizzard.class, R.id.listaMedicos, "listaSucursales", "Central");
        elegir(agregar, TipoTurnoWizzard.class, R.id.lista, "Medicos");
        elegirBuscando(agregar, EspecialidadesWizzard.class, R.id.lista, "listaEspecialidades", "Clinica medica");
        // The chosen specialty must lead on to the provider step. This is checked by the class of
        // the next started intent, without opening it.
        assertEquals(PrestadoresWizzard.class.getName(), siguienteIntent().getComponent().getClassName());

        pulsarBoton(principal, "Nuevo Turno");
        agregar = siguiente(AgregarTurnoGenerico.class);
        elegir(agregar, ClinicasWizzard.class, R.id.listaMedicos, "Clinica Central");
        elegir(agregar, TipoTurnoWizzard.class, R.id.lista, "Estudios por imagenes");
        // The same check for the study group and study steps.
        elegirBuscando(agregar, GrupoEstudioWizzard.class, R.id.lista, "listaGrupoEstudios", "Ecografias");
        elegirBuscando(agregar, EstudiosWizzard.class, R.id.lista, "listaEstudios", "tiroidea");
    }

    // ------------------------------------------------------------------ steps

    /**
     * Opens the next step and types buscado in its search; at once, while the rows shown are the old ones but the list a tap
     * reads (the field campo) is the search's, taps the last row shown, which chooses nothing. Then chooses what the search found.
     */
    private static void elegirBuscando(Activity padre, Class<? extends Activity> clase, int lista, String campo, String buscado) throws Exception {
        Activity paso = siguiente(clase);
        ListView filas = (ListView) paso.findViewById(lista);
        // At least two rows are needed, so that the last row's index lies past what the search
        // leaves.
        esperarHasta(() -> filas(filas).size() > 1);
        int ultima = filas.getCount() - 1;
        buscar(paso, buscado);
        Field elegibles = clase.getDeclaredField(campo);
        elegibles.setAccessible(true);
        // Polls every 10 ms for at most 500 rounds (5 s) until the step's private list shrinks to
        // the search result. For example, with two clinics, ultima is 1; "Central" leaves one
        // entry, so the size 1 ends the loop while row 1 may still be displayed.
        for (int i = 0; i < 500 && ((List<?>) elegibles.get(paso)).size() > ultima; i++) {
            Thread.sleep(10);
        }
        // The tap targets a row that the displayed list has but the search result lacks.
        filas.performItemClick(filas.getAdapter().getView(ultima, null, filas), ultima, ultima);
        // The step not finishing shows that the stale tap chose nothing.
        assertFalse(paso.isFinishing());
        // The displayed rows must catch up with the search before the real choice is made by its
        // text.
        esperarHasta(() -> filas(filas).size() <= ultima);
        pulsarFila(filas, buscado);
        devolver(padre, paso);
    }

    private static Persona persona(Activity actividad) {
        // Throws NullPointerException if the activity's intent carries no extras.
        return (Persona) actividad.getIntent().getExtras().get("DatosUsuario");
    }

    private static Turno turnoDel(Persona persona, String fechaHora) {
        // Fetches a fresh list from the server on each call. It throws NoSuchElementException when
        // nothing matches, and returns the first match if two turnos share a date and time.
        return TurnosBLL.traerTurnos(persona, null).stream().filter(t -> t.obtenerFechaFormateada().equals(fechaHora)).findFirst().get();
    }

    private static Turno turnoCodigo(Persona persona, int codigo) {
        // The same lookup as turnoDel, but by turno code.
        return TurnosBLL.traerTurnos(persona, null).stream().filter(t -> t.getCodigo() == codigo).findFirst().get();
    }

    /** Opens the date step and waits for the month's free days; on to the next month when this one has none. */
    private static FechaWizzard abrirCalendario() {
        FechaWizzard fecha = siguiente(FechaWizzard.class);
        esperarCarga();
        // Moves ahead only one month. If that month also has no green day, callers that take the
        // first free day fail.
        if (dias(fecha, Color.GREEN).isEmpty()) {
            pulsarBoton(fecha, ">");
            esperarCarga();
        }
        return fecha;
    }

    private static void esperarCarga() {
        // Waits only on the latest dialog. It ends at once if that dialog is something other than
        // a showing ProgressDialog.
        esperarHasta(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The days of the calendar with that background colour (0: any day). */
    private static List<DayView> dias(Activity fecha, int color) {
        List<DayView> dias = new ArrayList<>();
        juntarDias(fecha.findViewById(R.id.calendarView), color, dias);
        return dias;
    }

    private static void juntarDias(View vista, int color, List<DayView> dias) {
        if (vista instanceof DayView) {
            // Only ColorDrawable backgrounds are compared, so a day with any other background
            // never matches a non-zero colour.
            if (color == 0 || (vista.getBackground() instanceof ColorDrawable && ((ColorDrawable) vista.getBackground()).getColor() == color)) {
                dias.add((DayView) vista);
            }
        } else if (vista instanceof ViewGroup) {
            // A depth-first walk, so the days come back in layout order and the first green one is
            // the earliest shown.
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                juntarDias(((ViewGroup) vista).getChildAt(i), color, dias);
            }
        }
    }

    /** Taps the day, chooses it and hands it back to the booking screen. */
    private static Date elegirDia(Activity agregar, FechaWizzard fecha, DayView dia) {
        dia.performClick();
        // The select button appears only for a day with free slots, so it must be visible before
        // it is tapped.
        assertEquals(View.VISIBLE, fecha.findViewById(R.id.btnSeleccionar).getVisibility());
        pulsar(fecha, R.id.btnSeleccionar);
        devolver(agregar, fecha);
        return dia.getDate();
    }

    /** Waits for the day's free slots (cantidad of them, -1: any), taps the first and returns the confirmation dialog. */
    private static AlertDialog elegirHora(Activity agregar, int cantidad) {
        ListView horas = (ListView) agregar.findViewById(R.id.listaTurnos);
        // With cantidad 0 it waits for an empty list, and with -1 for any rows at all.
        esperarHasta(() -> cantidad < 0 ? !filas(horas).isEmpty() : filas(horas).size() == cantidad);
        horas.performItemClick(horas.getAdapter().getView(0, null, horas), 0, 0);
        // Idling lets the dialog that the tap posts be created before alerta reads it.
        shadowOf(getMainLooper()).idle();
        return alerta();
    }

    /** Types texto in the search box of the screen's toolbar. */
    private static void buscar(Activity actividad, String texto) {
        Toolbar toolbar = (Toolbar) actividad.findViewById(R.id.toolbar);
        // The toolbar's menu may appear after the activity starts, so the test waits for the
        // search item. setQuery with false only changes the text and doesn't submit.
        esperarHasta(() -> toolbar.getMenu().findItem(R.id.search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(texto, false);
    }

    private static String mensaje(AlertDialog dialogo) {
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    private static void escribirEnDialogo(AlertDialog dialogo, String texto) {
        List<View> campos = new ArrayList<>();
        juntar(dialogo.getWindow().getDecorView(), EditText.class, campos);
        ((EditText) campos.get(0)).setText(texto);
    }

    private static void juntar(View vista, Class<?> clase, List<View> vistas) {
        // A matching view is not searched further, so views of that class nested inside it are
        // left out.
        if (clase.isInstance(vista)) {
            vistas.add(vista);
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                juntar(((ViewGroup) vista).getChildAt(i), clase, vistas);
            }
        }
    }

    private static DetallesTurno abrirTurno(VentanaTurnos ventana, String fila) {
        pulsarFila((ListView) ventana.findViewById(R.id.listaProductos), fila);
        DetallesTurno detalles = siguiente(DetallesTurno.class);
        // Waits until the web view shows and no progress dialog remains, so the details are fully
        // loaded before the caller reads them.
        esperarHasta(() -> detalles.findViewById(R.id.webViewInformacionTurno).getVisibility() == View.VISIBLE);
        esperarCarga();
        return detalles;
    }
}
