package servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bussines.Propiedades;

import entidad.AnexoInforme;
import entidad.Informe;
import entidad.Mutual;
import entidad.Notificacion;
import entidad.Paciente;
import entidad.Persona;
import entidad.Prestador;
import entidad.Sucursal;
import entidad.Turno;
import entidad.Usuario;
import entidad.pagoonline.FormaPago;
import entidad.pagoonline.PagoOnline;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import negocio.AnexoInformeBLL;
import negocio.InformeBLL;
import negocio.MailBLL;
import negocio.NotificacionBLL;
import negocio.PacienteBLL;
import negocio.PrestadorBLL;
import negocio.SucursalBLL;
import negocio.TurnosBLL;
import negocio.UsuarioBLL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import persistencia.PacienteDAL;
import persistencia.TurnosDAL;
import persistencia.pagoonline.FormaPagoDAL;
import persistencia.pagoonline.PagoOnlineDAL;

/**
 * Each backend area through the project's DAL/BLL classes against the stand-in server
 * (stubs/java/servidor) with its seed data (stubs/datos/backend.json).
 */
public class BackendTest {

    private static String servidor;

    @BeforeClass
    public static void iniciarServidor() throws Exception {
        // Surefire sets these with a free port (pom.xml); outside Maven they are set here, before any DAL loads.
        if (System.getProperty("misturnos.urlConexionWSTurnero") == null) {
            System.setProperty("misturnos.urlConexionWSTurnero", "http://127.0.0.1:18089/WebServices/WebServiceMisTurnosMovil/");
            System.setProperty("misturnos.urlConexionWSSms", "http://127.0.0.1:18089/WebServices/WebServiceSmsMasivo/");
        }
        servidor = "http://127.0.0.1:" + java.net.URI.create(System.getProperty("misturnos.urlConexionWSTurnero")).getPort();
        ServidorBackend.iniciarSegunPropiedades();
        http("POST", "/reiniciar");
    }

    @Before
    public void configurarApp() {
        Propiedades.sistema = 2;
        Propiedades.clienteId = 1;
    }

    private static String http(String metodo, String ruta) throws Exception {
        HttpURLConnection conexion = (HttpURLConnection) new URL(servidor + ruta).openConnection();
        conexion.setRequestMethod(metodo);
        try (InputStream entrada = conexion.getInputStream()) {
            return new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Persona persona(String nombreUsuario, String contraseña) {
        Usuario usuario = new Usuario();
        usuario.setNombreUsuario(nombreUsuario);
        usuario.setContraseña(contraseña);
        Persona persona = new Persona();
        persona.setUsr(usuario);
        return persona;
    }

    private static Persona ingresar(String nombreUsuario, String contraseña) throws Exception {
        return UsuarioBLL.validarUsuario(persona(nombreUsuario, contraseña), null);
    }

    private static <T> T conCodigo(List<T> lista, int codigo) {
        for (T elemento : lista) {
            if ((int) utils.GenericUtils.invocarMetodo(elemento, "getCodigo") == codigo) {
                return elemento;
            }
        }
        throw new AssertionError("no esta el codigo " + codigo);
    }

    @Test
    public void ingresoDevuelveLaPersonaYRechazaOtraContraseña() throws Exception {
        Persona juan = ingresar("juan", "juan1234");
        assertEquals("juan1234", juan.getUsr().getContraseña());
        assertEquals(2, juan.filtrarPacientes(1).size());
        assertEquals("juan.martinez@correo.test", juan.obtenerMail(1));
        try {
            ingresar("juan", "otra");
            fail();
        } catch (Exception e) {
            assertEquals("Usuario o contraseña incorrectos", e.getMessage());
        }
    }

    @Test
    public void registrarPacienteSinUsuarioCreaSuUsuarioUnaVez() throws Exception {
        Mutual mutual = new Mutual();
        mutual.setCodigo(2);
        Paciente nuevo = new Paciente();
        nuevo.setDocumentoNro("40123456");
        nuevo.setApellido("Quiroga");
        nuevo.setNombre("Lucia");
        nuevo.setDateFechaNacimiento(new Date(631152000000L));
        nuevo.setMail("lucia.quiroga@correo.test");
        nuevo.setCliente(1);
        nuevo.setMutual(mutual);
        assertTrue(PacienteBLL.registrarPaciente(persona(null, null), nuevo));
        try {
            PacienteBLL.registrarPaciente(persona(null, null), nuevo);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Ya existe un paciente con DNI 40123456"));
        }
        Paciente registrado = ingresar("40123456", "40123456").filtrarPacientes(1).get(0);
        assertEquals("Mutual Medica del Centro", registrado.getMutual().getNombre());
        assertEquals(631152000000L, registrado.getDateFechaNacimiento().getTime());
    }

    @Test
    public void clinicasFiltradasPorSusBanderasYPorCercania() throws Exception {
        List<String> queRegistran = SucursalBLL.traerSucursalesTodas(persona(null, null), true, -31.35, -64.22)
                .stream().map(Sucursal::getNombre).collect(Collectors.toList());
        assertEquals(Arrays.asList("Sanatorio Norte", "Clinica Central"), queRegistran);
        ArrayList<Sucursal> conEstudios = SucursalBLL.traerSucursalesPaciente(ingresar("juan", "juan1234"), 1, false, 0, 0);
        assertEquals(1, conEstudios.size());
        assertTrue(conEstudios.get(0).isDaEstudio() && conEstudios.get(0).isCancelaTurno());
        assertEquals(-31.4135, conEstudios.get(0).getLatitud(), 1e-9);
    }

    @Test
    public void pedirUnTurnoLibreYCancelarloLoVuelveALiberar() throws Exception {
        Persona juan = ingresar("juan", "juan1234");
        Paciente tomas = conCodigo(juan.filtrarPacientes(1), 2);
        Prestador ana = PrestadorBLL.traerPrestadoresTodosFiltrado(juan, 1, 1, 1, false, null).get(0);
        assertEquals("Gomez", ana.getApellido());
        Date dia = ana.getDateFechaPrimerTurnoLibre();
        Turno elegido = TurnosBLL.traerTurnosVacios(juan, ana, dia, null, tomas, false).get(0);
        assertEquals(dia, elegido.mezclarFechaHora());

        Turno reservado = TurnosBLL.nuevoTurno(juan, elegido, false, 1, null, -1, false, "juan.martinez@correo.test", "3515551234");
        assertEquals(1, reservado.getEstado().getCodigo());
        assertEquals("Obra Social Provincial", reservado.getNombreMutual());
        assertFalse(TurnosBLL.traerTurnosVacios(juan, ana, dia, null, tomas, false).stream().anyMatch(t -> t.mezclarFechaHora().equals(dia)));

        assertTrue(TurnosBLL.modificarEstadoTurno(juan, reservado, 3, "No podemos ir"));
        assertEquals("Pen. Cancelar", conCodigo(TurnosBLL.traerTurnosPaciente(juan, tomas), reservado.getCodigo()).getEstado().getNombre());
        assertEquals(dia, TurnosBLL.traerTurnosVacios(juan, ana, dia, null, tomas, false).get(0).mezclarFechaHora());
    }

    @Test
    public void informeConSusAnexosSoloParaSusPacientes() throws Exception {
        Persona juan = ingresar("juan", "juan1234");
        ArrayList<Informe> informes = InformeBLL.traer(juan, null);
        assertEquals(2, informes.size());
        Informe rodilla = conCodigo(informes, 1);
        assertEquals("INF-000101", rodilla.getNumeroInforme());
        ArrayList<AnexoInforme> anexos = AnexoInformeBLL.traerTodos(juan, rodilla);
        assertEquals(Arrays.asList("Corte sagital", "Corte coronal"), anexos.stream().map(AnexoInforme::getDescripcion).collect(Collectors.toList()));
        String url = anexos.get(0).getArchivo().obtenerURLDescarga();
        assertEquals("Corte sagital T2 de rodilla derecha", http("GET", url.substring(servidor.length())));
        try {
            AnexoInformeBLL.traerTodos(ingresar("sofia", "sofia"), rodilla);
            fail();
        } catch (Exception e) {
            assertEquals("El paciente 1 no pertenece al usuario", e.getMessage());
        }
    }

    @Test
    public void notificacionesDesdeLaUltimaSincronizacion() throws Exception {
        Persona juan = ingresar("juan", "juan1234");
        ArrayList<Notificacion> todas = NotificacionBLL.traerNotificacionesPaciente(juan);
        assertEquals(Arrays.asList(1, 2, 3), todas.stream().map(Notificacion::getCodigo).sorted().collect(Collectors.toList()));
        Notificacion borradaDespues = new Notificacion();
        borradaDespues.setCodigo(4);
        ArrayList<Notificacion> enElTelefono = new ArrayList<>(Arrays.asList(conCodigo(todas, 1), conCodigo(todas, 2), borradaDespues));

        ArrayList<Notificacion> cambios = NotificacionBLL.traerNotificacionesFiltrado(juan, enElTelefono);
        assertEquals(2, cambios.size());
        assertEquals(3, conCodigo(cambios, 3).getCodigo());
        assertFalse(conCodigo(cambios, 3).isDebeEliminarse());
        assertTrue(conCodigo(cambios, 4).isDebeEliminarse());
    }

    @Test
    public void ordenDePagoConDescuentoYPagoConCredito() throws Exception {
        Persona juan = ingresar("juan", "juan1234");
        ArrayList<Turno> turnos = TurnosBLL.traerTurnosPaciente(juan);
        PagoOnline consulta = PagoOnlineDAL.generarPagoOnline(juan, null, conCodigo(turnos, 2));
        assertEquals(1, consulta.getDetalles().size());
        assertEquals(150f, consulta.getDescuento(), 0.001f);
        assertEquals(1350f, consulta.getMonto(), 0.001f);
        PagoOnline cardiologia = PagoOnlineDAL.generarPagoOnline(juan, null, conCodigo(turnos, 5));
        assertEquals(2, cardiologia.getDetalles().size());
        assertEquals(3150f, cardiologia.getMonto(), 0.001f);

        FormaPago credito = conCodigo(FormaPagoDAL.traerTodos(juan, null), 5);
        cardiologia.setFormaPago(credito);
        try {
            PagoOnlineDAL.actualizarPagoOnline(juan, cardiologia, null, null);
            fail();
        } catch (Exception e) {
            assertEquals("Credito insuficiente: disponible $1500, a abonar $3150", e.getMessage());
        }
        consulta.setFormaPago(credito);
        assertEquals(2, PagoOnlineDAL.actualizarPagoOnline(juan, consulta, null, null).getEstado().getCodigo());
        assertEquals(150f, PacienteDAL.obtenerCreditoDisponible(juan, null), 0.001f);
        assertEquals(0f, TurnosDAL.obtenerMontoAbonarTurno(juan, conCodigo(turnos, 2)), 0.001f);
    }

    @Test
    public void mailDeRecuperacionQuedaEnElBuzon() throws Exception {
        Persona juan = UsuarioBLL.buscarUsuario("juan");
        assertNull(juan.getUsr().getContraseña());
        MailBLL.insertarMailRecuperacionContraseña(juan, "juan.martinez@correo.test");
        assertTrue(http("GET", "/buzon").contains("<td>juan.martinez@correo.test</td><td>Recuperacion de contraseña</td><td>Su usuario es juan y su contraseña juan1234.</td>"));
        try {
            MailBLL.insertarMailRecuperacionContraseña(juan, "otro@correo.test");
            fail();
        } catch (Exception e) {
            assertEquals("El mail otro@correo.test no es del usuario", e.getMessage().trim());
        }
    }
}
