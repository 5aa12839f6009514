/*
 * Part of the stand-in for the backend of the turnero (see ServidorBackend): the operations of the
 * JSON web services (WSUsuario, WSPaciente, WSSucursal, WSTurno, ...), of the SOAP mail and SMS
 * outboxes and of the ad service, each computed from the tables in Datos. Written from the calls
 * in persistencia/*, utils/WebServiceUtils and ArgenAd/AdRequest.
 */
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import servidor.Datos.Rechazo;
import servidor.ServidorBackend.Parametros;

class Servicios {

    private static final int ESTADO_PENDIENTE = 1, ESTADO_PEN_CANCELAR = 3, ESTADO_CANCELADO = 4, ESTADO_PEN_CONFIRMAR = 10;
    private static final int PAGO_PENDIENTE = 1, PAGO_APROBADO = 2, PAGO_RECHAZADO = 3;
    private static final int FORMA_MERCADO_PAGO = 2, FORMA_CREDITO = 5;
    private static final String[] NOMBRES_DIAS = {"Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado", "Domingo"};

    interface Operacion {
        Object atender(Parametros p) throws Exception;
    }

    private final Datos d;
    private final Map<String, Operacion> operaciones = new HashMap<>();
    /** Free slots handed out by traerTurnosVacios: codigo -> {horario, inicio in ms}. */
    private final Map<Integer, long[]> ofertas = new HashMap<>();
    private final Map<String, Integer> codigosOferta = new HashMap<>();
    /** "http://host:port" of the request being answered, for the links to files and ads. */
    String urlBase = "http://127.0.0.1";

    Servicios(Datos datos) {
        this.d = datos;
        for (ObjectNode turno : d.tabla("turnos")) {
            if (!turno.has("detalles")) {
                turno.set("detalles", detallesPractica(turno.path("codigo").asInt(), turno.path("prestadorId").asInt(),
                        turno.path("estudioId").asInt(), d.buscar("pacientes", turno.path("pacienteId").asInt())));
            }
        }
        registrar();
    }

    Object atender(String servicio, String metodo, Parametros p) throws Exception {
        Operacion op = operaciones.get(Datos.clave(servicio) + "/" + Datos.clave(metodo));
        if (op == null) {
            throw new Rechazo(404, "Metodo inexistente: " + servicio + "/" + metodo);
        }
        return op.atender(p);
    }

    private void op(String servicio, String metodo, Operacion operacion) {
        operaciones.put(Datos.clave(servicio) + "/" + Datos.clave(metodo), operacion);
    }

    private void registrar() {
        op("WSUsuario", "validarUsuario", this::validarUsuario);
        op("WSUsuario", "validarUsuarioPrestador", this::validarUsuarioPrestador);
        op("WSUsuario", "cambiarContraseñaUsuario", this::cambiarContrasena);
        op("WSUsuario", "buscarUsuario", this::buscarUsuario);
        op("WSUsuario", "recuperarContraseñaEscaneoQR", this::recuperarPorQR);
        op("WSPaciente", "traerPacientesXPrestador", this::traerPacientesXPrestador);
        op("WSPaciente", "traerPaciente", this::traerPaciente);
        op("WSPaciente", "registrarPaciente", this::registrarPaciente);
        op("WSPaciente", "obtenerCreditoDisponible", this::obtenerCreditoDisponible);
        op("WSSucursal", "traerSucursalesPacientes", this::traerSucursalesPacientes);
        op("WSSucursal", "traerSucursalesTodasPacientes", this::traerSucursalesTodas);
        op("WSSucursal", "traerSucursal", this::traerSucursal);
        op("WSTipoPrestador", "traerTodos", this::traerTiposPrestador);
        op("WSEspecialidad", "traerEspecialidades", this::traerEspecialidades);
        op("WSPrestador", "traerPrestador", this::traerPrestador);
        op("WSPrestador", "traerPrestadoresSucursalesTodosFiltrado", this::traerPrestadores);
        op("WSPrestador", "traerMensajeCalendario", this::traerMensajeCalendario);
        op("WSHorarioPrestador", "traer", this::traerHorarios);
        op("WSHorarioPrestador", "agregar", p -> guardarHorario(p, true));
        op("WSHorarioPrestador", "modificar", p -> guardarHorario(p, false));
        op("WSHorarioPrestador", "quitar", this::quitarHorario);
        op("WSFechaTurno", "traer", this::traerFechasTurno);
        op("WSFechaTurno", "traerFechasTurnosPrestador", this::traerFechasTurnosPrestador);
        op("WSTurno", "traerTurnosPaciente", this::traerTurnosPaciente);
        op("WSTurno", "traerTurnosFiltrado", this::traerTurnosFiltrado);
        op("WSTurno", "traerTurnosVacios", this::traerTurnosVacios);
        op("WSTurno", "nuevoTurno", this::nuevoTurno);
        op("WSTurno", "actualizarEstadoTurno", this::actualizarEstadoTurno);
        op("WSTurno", "traerInformacionTurno", this::traerInformacionTurno);
        op("WSTurno", "obtenerMontoAbonarTurno", this::obtenerMontoAbonarTurno);
        op("WSTurnoLlamador", "agregar", this::agregarTurnoLlamador);
        op("WSGrupoEstudio", "traerGrupoEstudios", this::traerGruposEstudio);
        op("WSEstudio", "traerEstudio", this::traerEstudios);
        op("WSMutual", "traerTodas", this::traerMutuales);
        op("WSNotificacion", "traerNotificaciones", p -> traerNotificaciones(p, false));
        op("WSNotificacion", "traerNotificacionesFiltrado", p -> traerNotificaciones(p, true));
        op("WSMensajeUsuario", "traer", this::traerMensajes);
        op("WSMensajeUsuario", "nuevoMensajeUsuario", this::nuevoMensaje);
        op("WSInforme", "traer", this::traerInformes);
        op("WSInforme", "traerInforme", this::traerInforme);
        op("WSInforme", "modificar", this::modificarInforme);
        op("WSAnexoInforme", "traerTodos", this::traerAnexos);
        op("WSAnexoInforme", "agregar", p -> guardarAnexo(p, true));
        op("WSAnexoInforme", "modificar", p -> guardarAnexo(p, false));
        op("WSAnexoInforme", "quitar", this::quitarAnexo);
        op("WSArchivo", "agregar", p -> guardarArchivoParametro(p, true));
        op("WSArchivo", "modificar", p -> guardarArchivoParametro(p, false));
        op("WSEvolucionHistoriaClinica", "traer", this::traerEvoluciones);
        op("WSEvolucionHistoriaClinica", "traerEvolucionHistoriaClinica", this::traerEvolucion);
        op("WSEvolucionHistoriaClinica", "agregar", p -> guardarEvolucion(p, true));
        op("WSEvolucionHistoriaClinica", "modificar", p -> guardarEvolucion(p, false));
        op("WSDiagnostico", "traer", this::traerDiagnosticos);
        op("WSSistema", "validarVersionActualSistema", this::validarVersion);
        op("WSFormaPago", "traer", this::traerFormasPago);
        op("WSPagoOnline", "generarPagoOnline", this::generarPagoOnline);
        op("WSPagoOnline", "actualizarPagoOnline", this::actualizarPagoOnline);
        op("WSConfiguracionMercadoPago", "traerConfiguracionMercadoPago", this::traerConfiguracionMercadoPago);
        op("WSMercadoPago", "generarSolicitudPagoOnline", this::generarSolicitudMercadoPago);
        op("WSMercadoPago", "registrarEstadoPago", this::registrarEstadoPago);
        // SOAP operations, found by the .asmx file name and the operation.
        op("WSEmailBuzonDeSalida.asmx", "insertarMailRecuperacionContraseña", this::mailRecuperacion);
        op("WSEmailBuzonDeSalida.asmx", "insertarMailSugerencia", this::mailSugerencia);
        op("WSMensajeBuzonDeSalida.asmx", "insertarSmsRecuperacionContraseña", this::smsRecuperacion);
        op("WSPublicidad.asmx", "traerPublicidadRandom", this::traerPublicidad);
        op("WSPublicidad.asmx", "insertarClick", this::insertarClick);
    }

    // ================================================================ credentials

    /** The caller: its user and person (both null for an anonymous call) and the client it asks about. */
    private static class Sesion {
        ObjectNode usuario, persona;
        int clienteId;
    }

    private Sesion sesion(Parametros p) {
        return sesion(p, false);
    }

    /**
     * Checks sistema, clienteId (when sent) and usuario/contraseña. With anonimoPermitido a call
     * without any credentials passes (the registration screens list clinics and insurers before
     * the person has a user); wrong credentials never do.
     */
    private Sesion sesion(Parametros p, boolean anonimoPermitido) {
        Sesion s = new Sesion();
        validarSistema(p.ent("sistema", -1));
        s.clienteId = p.tiene("clienteId") ? validarCliente(p.ent("clienteId", -1)) : -1;
        String nombre = p.txt("usuario");
        String clave = p.txt("contraseña");
        if (nombre == null && clave == null && anonimoPermitido) {
            return s;
        }
        s.usuario = usuarioValido(nombre, clave);
        s.persona = d.buscar("personas", s.usuario.path("personaId").asInt());
        if (s.clienteId <= 0) {
            s.clienteId = s.usuario.path("cliente").asInt();
        }
        return s;
    }

    private void validarSistema(int sistema) {
        if (d.buscar("sistemas", sistema) == null) {
            throw new Rechazo(403, "Sistema no habilitado: " + sistema);
        }
    }

    private int validarCliente(int clienteId) {
        if (d.buscar("clientes", clienteId) == null) {
            throw new Rechazo(403, "Cliente inexistente: " + clienteId);
        }
        return clienteId;
    }

    private ObjectNode usuarioValido(String nombre, String clave) {
        for (ObjectNode u : d.tabla("usuarios")) {
            if (nombre != null && nombre.trim().equalsIgnoreCase(u.path("nombreUsuario").asText()) && u.path("contraseña").asText().equals(clave)) {
                return u;
            }
        }
        throw new Rechazo(403, "Usuario o contraseña incorrectos");
    }

    private int personaId(Sesion s) {
        return s.persona == null ? -1 : s.persona.path("codigo").asInt();
    }

    private List<ObjectNode> pacientesDe(Sesion s) {
        int persona = personaId(s);
        return d.filtrar("pacientes", pac -> pac.path("personaId").asInt() == persona && pac.path("cliente").asInt() == s.clienteId);
    }

    private List<ObjectNode> prestadoresDe(Sesion s) {
        int persona = personaId(s);
        return d.filtrar("prestadores", pr -> pr.path("personaId").asInt() == persona && pr.path("clienteId").asInt() == s.clienteId);
    }

    private Set<Integer> codigos(List<ObjectNode> filas) {
        return filas.stream().map(f -> f.path("codigo").asInt()).collect(Collectors.toSet());
    }

    /** A patient the caller may see: one of its own, or any patient of its client when it is a prestador. */
    private ObjectNode pacienteVisible(Sesion s, int pacienteId) {
        ObjectNode pac = d.exigir("pacientes", pacienteId, "un paciente");
        boolean propio = pac.path("personaId").asInt() == personaId(s);
        boolean deSuPrestador = !prestadoresDe(s).isEmpty() && pac.path("cliente").asInt() == s.clienteId;
        if (!propio && !deSuPrestador) {
            throw new Rechazo(403, "El paciente " + pacienteId + " no pertenece al usuario");
        }
        return pac;
    }

    // ================================================================ JSON of the entities

    private ObjectNode usuarioJson(ObjectNode u, boolean conContrasena) {
        if (u == null) {
            return null;
        }
        ObjectNode o = Datos.copia(u, "codigo", "nombreUsuario", "cliente", "nombreCompleto");
        if (conContrasena) {
            o.set("contraseña", u.get("contraseña"));
        }
        return o;
    }

    private ObjectNode personaJson(ObjectNode persona, ObjectNode usuario, boolean conContrasena) {
        ObjectNode o = Datos.copia(persona, "codigo", "nombre", "apellido", "tipoDocumento", "nroDocumento", "sexo");
        o.set("usr", usuarioJson(usuario, conContrasena));
        int codigo = persona.path("codigo").asInt();
        ArrayNode pacientes = o.putArray("pacientes");
        d.filtrar("pacientes", pac -> pac.path("personaId").asInt() == codigo).forEach(pac -> pacientes.add(pacienteJson(pac)));
        ArrayNode prestadores = o.putArray("prestadores");
        d.filtrar("prestadores", pr -> pr.path("personaId").asInt() == codigo).forEach(pr -> prestadores.add(prestadorJson(pr)));
        return o;
    }

    private ObjectNode pacienteJson(ObjectNode pac) {
        if (pac == null) {
            return null;
        }
        ObjectNode o = pac.deepCopy();
        o.remove("personaId");
        return o;
    }

    private ObjectNode prestadorJson(ObjectNode pr) {
        if (pr == null) {
            return null;
        }
        ObjectNode o = Datos.copia(pr, "codigo", "nombre", "apellido", "mail", "celular", "fechaNacimiento", "clienteId",
                "preparacion", "returnable", "imagenPerfilGoogleDriveId");
        ArrayNode especialidades = o.putArray("especialidades");
        for (int codigo : Datos.enteros(pr.path("especialidadIds"))) {
            especialidades.add(Datos.copia(d.buscar("especialidades", codigo), "codigo", "nombre"));
        }
        o.put("mutualNom", nombresMutuales(pr.path("mutuales")));
        return o;
    }

    private String nombresMutuales(JsonNode mutuales) {
        return Datos.enteros(mutuales).stream().map(c -> d.buscar("mutuales", c)).filter(m -> m != null)
                .map(m -> m.path("nombre").asText()).collect(Collectors.joining(", "));
    }

    /** The insurer the patient is seen with: its own when listed in mutualesAceptadas, else "Particular". */
    private String mutualAtencion(ObjectNode paciente, JsonNode mutualesAceptadas) {
        if (paciente != null && paciente.path("mutual").isObject()
                && Datos.enteros(mutualesAceptadas).contains(paciente.path("mutual").path("codigo").asInt())) {
            return paciente.path("mutual").path("nombre").asText();
        }
        return "Particular";
    }

    private ObjectNode archivoJson(ObjectNode archivo) {
        if (archivo == null) {
            return null;
        }
        ObjectNode o = archivo.deepCopy();
        if (o.has("contenido")) {
            o.remove("contenido");
            String url = urlBase + "/WebServices/Archivos/" + archivo.path("codigo").asInt();
            if (o.path("urlDescarga").asText("").isEmpty()) {
                o.put("urlDescarga", url);
            }
            if (o.path("urlVisualizacion").asText("").isEmpty()) {
                o.put("urlVisualizacion", url);
            }
        }
        return o;
    }

    private ObjectNode sucursalDeHorario(ObjectNode h) {
        if (h.path("equipoId").asInt() > 0) {
            ObjectNode equipo = d.buscar("equipos", h.path("equipoId").asInt());
            return equipo == null ? null : d.buscar("sucursales", equipo.path("sucursalId").asInt());
        }
        ObjectNode consultorio = d.buscar("consultorios", h.path("consultorioId").asInt());
        return consultorio == null ? null : d.buscar("sucursales", consultorio.path("sucursalId").asInt());
    }

    private ObjectNode turnoJson(int codigo, long inicio, ObjectNode horario, ObjectNode paciente, int estadoId, ObjectNode guardado) {
        ObjectNode o = Datos.JSON.createObjectNode();
        o.put("codigo", codigo);
        o.put("fecha", Datos.fecha(inicio));
        o.put("hora", Datos.fecha(inicio));
        o.set("sucursal", guardado != null ? d.buscar("sucursales", guardado.path("sucursalId").asInt()) : sucursalDeHorario(horario));
        int prestadorId = guardado != null ? guardado.path("prestadorId").asInt() : horario.path("prestadorId").asInt();
        int equipoId = guardado != null ? guardado.path("equipoId").asInt() : horario.path("equipoId").asInt();
        ObjectNode prestador = d.buscar("prestadores", prestadorId);
        ObjectNode equipo = d.buscar("equipos", equipoId);
        o.set("prestador", prestadorJson(prestador));
        o.set("paciente", pacienteJson(paciente));
        o.set("estado", Datos.copia(d.buscar("estadosTurno", estadoId), "codigo", "nombre"));
        o.set("equipo", equipo == null ? null : Datos.copia(equipo, "codigo", "nombre", "preparacion"));
        o.set("observaciones", guardado == null ? null : guardado.get("observaciones"));
        JsonNode mutuales = prestador != null ? prestador.path("mutuales") : mutualesEstudio(guardado);
        o.put("nombreMutual", mutualAtencion(paciente, mutuales));
        o.put("turnoVideoLlamada", guardado != null ? guardado.path("turnoVideoLlamada").asBoolean() : horario.path("videoLlamada").asBoolean());
        o.put("debeEliminarse", false);
        o.set("logFecha", guardado == null ? null : guardado.get("logFecha"));
        return o;
    }

    private JsonNode mutualesEstudio(ObjectNode turno) {
        ObjectNode estudio = turno == null ? null : d.buscar("estudios", turno.path("estudioId").asInt());
        return estudio == null ? Datos.JSON.createArrayNode() : estudio.path("mutuales");
    }

    private ObjectNode turnoJson(ObjectNode t) {
        return turnoJson(t.path("codigo").asInt(), Datos.ms(t.get("inicio")), null, d.buscar("pacientes", t.path("pacienteId").asInt()),
                t.path("estadoId").asInt(), t);
    }

    private ArrayNode lista(List<ObjectNode> filas) {
        ArrayNode a = Datos.JSON.createArrayNode();
        filas.forEach(a::add);
        return a;
    }

    // ================================================================ WSUsuario

    private Object validarUsuario(Parametros p) {
        ObjectNode u = ingresar(p);
        return personaJson(d.exigir("personas", u.path("personaId").asInt(), "una persona"), u, true);
    }

    private Object validarUsuarioPrestador(Parametros p) {
        ObjectNode u = ingresar(p);
        int persona = u.path("personaId").asInt();
        if (d.filtrar("prestadores", pr -> pr.path("personaId").asInt() == persona).isEmpty()) {
            throw new Rechazo(403, "El usuario no es un prestador");
        }
        return usuarioJson(u, true);
    }

    /** Sign-in: the user must exist with that password and be a patient or prestador of the client. */
    private ObjectNode ingresar(Parametros p) {
        validarSistema(p.ent("sistema", -1));
        int cliente = validarCliente(p.ent("clienteId", -1));
        ObjectNode u = usuarioValido(p.txt("strNombre"), p.txt("strContrasena"));
        int persona = u.path("personaId").asInt();
        boolean delCliente = !d.filtrar("pacientes", pac -> pac.path("personaId").asInt() == persona && pac.path("cliente").asInt() == cliente).isEmpty()
                || !d.filtrar("prestadores", pr -> pr.path("personaId").asInt() == persona && pr.path("clienteId").asInt() == cliente).isEmpty();
        if (!delCliente) {
            throw new Rechazo(403, "El usuario no esta registrado en " + d.buscar("clientes", cliente).path("nombre").asText());
        }
        u.put("ultimoIngreso", Datos.fecha(System.currentTimeMillis()));
        u.put("metaDatos", p.txt("strMetaDatos"));
        return u;
    }

    private Object cambiarContrasena(Parametros p) {
        Sesion s = sesion(p);
        if (p.ent("codUsuario", -1) != s.usuario.path("codigo").asInt()) {
            throw new Rechazo(403, "Solo puede cambiar su propia contraseña");
        }
        if (!s.usuario.path("contraseña").asText().equals(p.txt("strContrasenaVieja"))) {
            throw new Rechazo(400, "La contraseña actual no es correcta");
        }
        s.usuario.put("contraseña", p.txt("strContrasenaNueva"));
        return true;
    }

    private Object buscarUsuario(Parametros p) {
        validarSistema(p.ent("sistema", -1));
        validarCliente(p.ent("clienteId", -1));
        String nombre = p.txt("strNombre");
        for (ObjectNode u : d.tabla("usuarios")) {
            if (nombre != null && nombre.trim().equalsIgnoreCase(u.path("nombreUsuario").asText())) {
                return personaJson(d.exigir("personas", u.path("personaId").asInt(), "una persona"), u, false);
            }
        }
        throw new Rechazo(404, "No existe el usuario " + nombre);
    }

    /** The DNI barcode: 8 or 9 fields with the number 5th and the surname 2nd, or 17 with the number 2nd and the surname 5th. */
    private Object recuperarPorQR(Parametros p) {
        validarSistema(p.ent("sistema", -1));
        int cliente = validarCliente(p.ent("clienteId", -1));
        String[] partes = String.valueOf(p.txt("mensajeQR")).split("@");
        String dni, apellido;
        if (partes.length == 17) {
            dni = partes[1].trim();
            apellido = partes[4].trim();
        } else if (partes.length == 8 || partes.length == 9) {
            dni = partes[4].trim();
            apellido = partes[1].trim();
        } else {
            throw new Rechazo(400, "El codigo escaneado no es el de un DNI");
        }
        for (ObjectNode pac : d.filtrar("pacientes", x -> x.path("cliente").asInt() == cliente && dni.equals(x.path("documentoNro").asText()))) {
            if (pac.path("apellido").asText().equalsIgnoreCase(apellido)) {
                int persona = pac.path("personaId").asInt();
                List<ObjectNode> usuarios = d.filtrar("usuarios", u -> u.path("personaId").asInt() == persona);
                if (!usuarios.isEmpty()) {
                    return usuarioJson(usuarios.get(0), true);
                }
            }
        }
        throw new Rechazo(404, "No hay un usuario registrado con el DNI " + dni);
    }

    // ================================================================ WSPaciente

    private Object traerPacientesXPrestador(Parametros p) {
        Sesion s = sesion(p);
        Set<Integer> prestadores = codigos(prestadoresDe(s));
        int sucursal = p.ent("sucursalId", -1);
        String filtro = p.txt("filtro") == null ? "" : p.txt("filtro").trim().toLowerCase();
        List<ObjectNode> candidatos = d.filtrar("pacientes", pac -> pac.path("cliente").asInt() == s.clienteId);
        if (p.bool("soloPacientesPropios")) {
            Set<Integer> atendidos = d.filtrar("turnos", t -> prestadores.contains(t.path("prestadorId").asInt())
                    && (sucursal <= 0 || t.path("sucursalId").asInt() == sucursal)).stream()
                    .map(t -> t.path("pacienteId").asInt()).collect(Collectors.toSet());
            int persona = personaId(s);
            candidatos.removeIf(pac -> prestadores.isEmpty() ? pac.path("personaId").asInt() != persona : !atendidos.contains(pac.path("codigo").asInt()));
        }
        candidatos.removeIf(pac -> !(pac.path("apellido").asText() + " " + pac.path("nombre").asText() + " " + pac.path("documentoNro").asText())
                .toLowerCase().contains(filtro));
        candidatos.sort(Comparator.comparing(pac -> pac.path("apellido").asText() + " " + pac.path("nombre").asText()));
        ArrayNode a = Datos.JSON.createArrayNode();
        candidatos.forEach(pac -> a.add(pacienteJson(pac)));
        return a;
    }

    private Object traerPaciente(Parametros p) {
        Sesion s = sesion(p);
        return pacienteJson(pacienteVisible(s, p.ent("pacienteId", -1)));
    }

    /**
     * Adds the patient to the client. A signed-in person gets it among its patients; without
     * credentials a new person is created with the user name and default password both the DNI,
     * sent to the patient's mail.
     */
    private Object registrarPaciente(Parametros p) {
        Sesion s = sesion(p, true);
        ObjectNode pac = p.obj("paciente");
        String dni = pac.path("documentoNro").asText("").trim();
        int cliente = validarCliente(pac.path("cliente").asInt());
        if (dni.isEmpty() || pac.path("apellido").asText("").trim().isEmpty() || pac.path("nombre").asText("").trim().isEmpty()) {
            throw new Rechazo(400, "Faltan el DNI, el apellido o el nombre del paciente");
        }
        if (!d.filtrar("pacientes", x -> x.path("cliente").asInt() == cliente && dni.equals(x.path("documentoNro").asText())).isEmpty()) {
            throw new Rechazo(409, "Ya existe un paciente con DNI " + dni + " en " + d.buscar("clientes", cliente).path("nombre").asText());
        }
        if (pac.path("mutual").isObject()) {
            pac.set("mutual", Datos.copia(d.exigir("mutuales", pac.path("mutual").path("codigo").asInt(), "una mutual"), "codigo", "nombre"));
        }
        ObjectNode persona = s.persona;
        String textoUsuario = "";
        if (persona == null) {
            for (ObjectNode u : d.tabla("usuarios")) {
                if (u.path("nombreUsuario").asText().equalsIgnoreCase(dni)) {
                    throw new Rechazo(409, "Ya existe un usuario " + dni + ": ingrese con el para registrar al paciente");
                }
            }
            persona = Datos.copia(pac, "nombre", "apellido", "tipoDocumento", "sexo");
            persona.put("nroDocumento", dni);
            d.agregar("personas", persona);
            ObjectNode usuario = Datos.JSON.createObjectNode();
            usuario.put("nombreUsuario", dni).put("contraseña", dni).put("cliente", cliente)
                    .put("nombreCompleto", pac.path("apellido").asText() + " " + pac.path("nombre").asText())
                    .put("personaId", persona.path("codigo").asInt());
            d.agregar("usuarios", usuario);
            textoUsuario = " Su usuario es " + dni + " y su contraseña " + dni + "; le recomendamos cambiarla al ingresar.";
        }
        pac.remove("codigo");
        pac.put("personaId", persona.path("codigo").asInt());
        pac.put("activo", true);
        pac.put("debeEliminarse", false);
        d.agregar("pacientes", pac);
        String mail = pac.path("mail").asText("");
        if (!mail.isEmpty()) {
            alBuzon("mail", mail, "Alta de paciente", "Se registro a " + pac.path("apellido").asText() + " " + pac.path("nombre").asText()
                    + " como paciente de " + d.buscar("clientes", cliente).path("nombre").asText() + "." + textoUsuario);
        }
        return true;
    }

    private Object obtenerCreditoDisponible(Parametros p) {
        Sesion s = sesion(p);
        int persona = p.ent("personaId", personaId(s));
        if (persona != personaId(s)) {
            throw new Rechazo(403, "Solo puede consultar su propio credito");
        }
        return numero(credito(persona, s.clienteId, p.ent("sucursalId", -1)));
    }

    private double credito(int personaId, int clienteId, int sucursalId) {
        return d.filtrar("movimientosCredito", m -> m.path("personaId").asInt() == personaId && m.path("clienteId").asInt() == clienteId
                && (sucursalId <= 0 || m.path("sucursalId").asInt() == sucursalId)).stream().mapToDouble(m -> m.path("monto").asDouble()).sum();
    }

    static String numero(double valor) {
        BigDecimal v = BigDecimal.valueOf(valor).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return v.signum() == 0 ? "0" : v.toPlainString();
    }

    // ================================================================ WSSucursal

    private List<ObjectNode> sucursalesDelCliente(int clienteId) {
        return d.filtrar("sucursales", suc -> suc.path("clienteid").asInt() == clienteId);
    }

    /** Nearest first when the caller sends its position (both as text). */
    private ArrayNode ordenarPorDistancia(List<ObjectNode> sucursales, Parametros p) {
        if (p.tiene("latitud") && p.tiene("longitud")) {
            double lat = p.dbl("latitud", 0), lon = p.dbl("longitud", 0);
            sucursales.sort(Comparator.comparingDouble(suc -> Math.hypot(suc.path("latitud").asDouble() - lat,
                    (suc.path("longitud").asDouble() - lon) * Math.cos(Math.toRadians(lat)))));
        }
        return lista(sucursales);
    }

    /**
     * The clinics of the clients the person is a patient of, that give turnos by the app
     * (filtrarPorEstudio 0: with prestadores, 1: with studies, 2: either); for video calls only
     * those with a video-call schedule.
     */
    private Object traerSucursalesPacientes(Parametros p) {
        Sesion s = sesion(p);
        int persona = p.ent("intPersona", personaId(s));
        if (persona != personaId(s)) {
            throw new Rechazo(403, "Solo puede consultar sus propias clinicas");
        }
        int filtro = p.ent("filtrarPorEstudio", 0);
        boolean video = p.bool("turnoVideoLlamada");
        List<ObjectNode> sucursales = sucursalesDelCliente(s.clienteId);
        if (pacientesDe(s).isEmpty()) {
            sucursales.clear();
        }
        sucursales.removeIf(suc -> {
            boolean turnos = suc.path("daturno").asBoolean(), estudios = suc.path("daEstudio").asBoolean();
            boolean sirve = filtro == 1 ? estudios : filtro == 2 ? turnos || estudios : turnos;
            int codigo = suc.path("codigo").asInt();
            boolean conVideo = d.tabla("horarios").stream().anyMatch(h -> h.path("videoLlamada").asBoolean() && sucursalDeHorario(h) != null
                    && sucursalDeHorario(h).path("codigo").asInt() == codigo);
            return !sirve || (video && !conVideo);
        });
        return ordenarPorDistancia(sucursales, p);
    }

    private Object traerSucursalesTodas(Parametros p) {
        Sesion s = sesion(p, true);
        int persona = p.ent("intPersona", -1);
        if (persona > 0 && persona != personaId(s)) {
            throw new Rechazo(403, "Solo puede consultar sus propias clinicas");
        }
        List<ObjectNode> sucursales = sucursalesDelCliente(s.clienteId);
        sucursales.removeIf(suc -> (p.bool("agendaMovilDaTurno") && !suc.path("daturno").asBoolean())
                || (p.bool("soloRegistranPacientes") && !suc.path("registraPaciente").asBoolean()));
        return ordenarPorDistancia(sucursales, p);
    }

    private Object traerSucursal(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode suc = d.exigir("sucursales", p.ent("sucursalId", -1), "una sucursal");
        if (suc.path("clienteid").asInt() != s.clienteId) {
            throw new Rechazo(404, "La sucursal no es del cliente " + s.clienteId);
        }
        return suc;
    }

    // ================================================================ providers, specialties, studies

    /**
     * Whether a schedule is offered: a video call asks for video-call schedules; booking in person
     * (daTurno 1) for web schedules in person; a plain listing (daTurno 0) takes any.
     */
    private boolean horarioSirve(ObjectNode h, int daTurno, boolean video) {
        if (video) {
            return h.path("videoLlamada").asBoolean() && h.path("daTurnosWeb").asBoolean();
        }
        return daTurno != 1 || (h.path("daTurnosWeb").asBoolean() && !h.path("videoLlamada").asBoolean());
    }

    private List<ObjectNode> prestadoresEnSucursal(int clienteId, int sucursalId, int daTurno, boolean video, int tipoPrestadorId) {
        Set<Integer> conHorario = new HashSet<>();
        for (ObjectNode h : d.tabla("horarios")) {
            ObjectNode suc = sucursalDeHorario(h);
            if (h.path("prestadorId").asInt() > 0 && suc != null && suc.path("clienteid").asInt() == clienteId
                    && (sucursalId <= 0 || suc.path("codigo").asInt() == sucursalId) && horarioSirve(h, daTurno, video)) {
                conHorario.add(h.path("prestadorId").asInt());
            }
        }
        return d.filtrar("prestadores", pr -> conHorario.contains(pr.path("codigo").asInt())
                && (tipoPrestadorId <= 0 || pr.path("tipoPrestadorId").asInt() == tipoPrestadorId));
    }

    private List<ObjectNode> estudiosEnSucursal(int clienteId, int sucursalId) {
        Set<Integer> estudios = new TreeSet<>();
        for (ObjectNode eq : d.tabla("equipos")) {
            ObjectNode suc = d.buscar("sucursales", eq.path("sucursalId").asInt());
            if (suc != null && suc.path("clienteid").asInt() == clienteId && suc.path("daEstudio").asBoolean()
                    && (sucursalId <= 0 || suc.path("codigo").asInt() == sucursalId)) {
                estudios.addAll(Datos.enteros(eq.path("estudios")));
            }
        }
        return d.filtrar("estudios", e -> estudios.contains(e.path("codigo").asInt()));
    }

    private Object traerTiposPrestador(Parametros p) {
        Sesion s = sesion(p);
        int sucursal = p.ent("sucursalId", -1);
        Set<Integer> tipos = prestadoresEnSucursal(s.clienteId, sucursal, 0, false, -1).stream()
                .map(pr -> pr.path("tipoPrestadorId").asInt()).collect(Collectors.toSet());
        // The types of the clinic's prestadores; the app adds the studies entry itself for a clinic with daEstudio.
        return lista(d.filtrar("tiposPrestador", t -> tipos.contains(t.path("codigo").asInt())));
    }

    private Object traerEspecialidades(Parametros p) {
        Sesion s = sesion(p);
        Set<Integer> especialidades = new HashSet<>();
        for (ObjectNode pr : prestadoresEnSucursal(s.clienteId, p.ent("sucursalId", -1), p.ent("daTurno", 0), p.bool("turnoVideoLlamada"),
                p.ent("tipoPrestadorId", -1))) {
            especialidades.addAll(Datos.enteros(pr.path("especialidadIds")));
        }
        List<ObjectNode> salida = d.filtrar("especialidades", e -> especialidades.contains(e.path("codigo").asInt()));
        salida.sort(Comparator.comparing(e -> e.path("nombre").asText()));
        return lista(salida);
    }

    private Object traerPrestadores(Parametros p) {
        Sesion s = sesion(p);
        int persona = p.ent("persona", personaId(s));
        if (persona != personaId(s)) {
            throw new Rechazo(403, "La persona no es la del usuario");
        }
        int especialidad = p.ent("especialidad", -1);
        int daTurno = p.ent("daTurno", 0);
        boolean video = p.bool("turnoVideoLlamada");
        int sucursal = p.ent("sucursal", -1);
        List<ObjectNode> prestadores = prestadoresEnSucursal(s.clienteId, sucursal, daTurno, video, p.ent("tipoPrestadorId", -1));
        prestadores.removeIf(pr -> especialidad > 0 && !Datos.enteros(pr.path("especialidadIds")).contains(especialidad));
        prestadores.sort(Comparator.comparing(pr -> pr.path("apellido").asText() + " " + pr.path("nombre").asText()));
        ObjectNode paciente = pacientesDe(s).isEmpty() ? null : pacientesDe(s).get(0);
        ArrayNode a = Datos.JSON.createArrayNode();
        for (ObjectNode pr : prestadores) {
            ObjectNode o = prestadorJson(pr);
            o.put("mutualNom", mutualAtencion(paciente, pr.path("mutuales")));
            List<ObjectNode> horarios = horariosDe(pr.path("codigo").asInt(), -1, sucursal, video);
            long primero = primerTurnoLibre(horarios);
            o.put("fechaPrimerTurnoLibre", primero > 0 ? Datos.fecha(primero) : null);
            a.add(o);
        }
        return a;
    }

    private Object traerPrestador(Parametros p) {
        Sesion s = sesion(p);
        int persona = p.ent("personaId", -1);
        if (persona != personaId(s)) {
            throw new Rechazo(403, "La persona no es la del usuario");
        }
        List<ObjectNode> propios = prestadoresDe(s);
        if (propios.isEmpty()) {
            throw new Rechazo(404, "La persona no es prestador del cliente " + s.clienteId);
        }
        return prestadorJson(propios.get(0));
    }

    /** The days and hours the prestador attends in the clinic, as the calendar shows them. */
    private Object traerMensajeCalendario(Parametros p) {
        Sesion s = sesion(p);
        if (p.ent("usuarioId", -1) != s.usuario.path("codigo").asInt()) {
            throw new Rechazo(403, "El usuario no es el de la sesion");
        }
        ObjectNode pr = d.exigir("prestadores", p.ent("codigoPrestador", -1), "un prestador");
        boolean video = p.bool("turnoVideoLlamada");
        List<ObjectNode> horarios = horariosDe(pr.path("codigo").asInt(), -1, p.ent("sucursal", -1), video);
        StringBuilder texto = new StringBuilder(pr.path("apellido").asText() + " " + pr.path("nombre").asText());
        if (horarios.isEmpty()) {
            return texto.append(" no tiene horarios ").append(video ? "de videoconsulta " : "").append("para turnos en esta sucursal.").toString();
        }
        texto.append(video ? " atiende por videoconsulta: " : " atiende: ");
        horarios.sort(Comparator.comparingInt((ObjectNode h) -> h.path("diaSemana").asInt()).thenComparing(h -> h.path("horaDesde").asText()));
        texto.append(horarios.stream().map(h -> NOMBRES_DIAS[h.path("diaSemana").asInt() - 1] + " de " + h.path("horaDesde").asText()
                + " a " + h.path("horaHasta").asText()).collect(Collectors.joining(", "))).append('.');
        return texto.toString();
    }

    private Object traerGruposEstudio(Parametros p) {
        Sesion s = sesion(p);
        Set<Integer> grupos = estudiosEnSucursal(s.clienteId, p.ent("sucursalId", -1)).stream()
                .map(e -> e.path("grupoEstudioId").asInt()).collect(Collectors.toSet());
        return lista(d.filtrar("gruposEstudio", g -> grupos.contains(g.path("codigo").asInt())));
    }

    private Object traerEstudios(Parametros p) {
        Sesion s = sesion(p);
        if (p.ent("persona", personaId(s)) != personaId(s)) {
            throw new Rechazo(403, "La persona no es la del usuario");
        }
        int grupo = p.ent("grupoEstudioId", -1);
        ObjectNode paciente = pacientesDe(s).isEmpty() ? null : pacientesDe(s).get(0);
        ArrayNode a = Datos.JSON.createArrayNode();
        for (ObjectNode e : estudiosEnSucursal(s.clienteId, p.ent("sucursalId", -1))) {
            if (grupo <= 0 || e.path("grupoEstudioId").asInt() == grupo) {
                ObjectNode o = Datos.copia(e, "codigo", "codigoExterno", "nombre");
                o.put("mutualNom", mutualAtencion(paciente, e.path("mutuales")));
                a.add(o);
            }
        }
        return a;
    }

    private Object traerMutuales(Parametros p) {
        sesion(p, true);
        ObjectNode suc = d.exigir("sucursales", p.ent("sucursalId", -1), "una sucursal");
        List<Integer> aceptadas = Datos.enteros(suc.path("mutuales"));
        List<ObjectNode> salida = d.filtrar("mutuales", m -> aceptadas.contains(m.path("codigo").asInt()));
        salida.sort(Comparator.comparing(m -> m.path("nombre").asText()));
        return lista(salida);
    }

    private Object traerDiagnosticos(Parametros p) {
        Sesion s = sesion(p);
        int sucursal = p.ent("sucursalId", -1);
        return lista(d.filtrar("diagnosticos", x -> x.path("clienteId").asInt() == s.clienteId
                && (x.path("sucursalId").asInt() <= 0 || x.path("sucursalId").asInt() == sucursal)));
    }

    // ================================================================ schedules and free slots

    /** Web schedules of a prestador (or of the equipment doing an estudio), optionally in one clinic. */
    private List<ObjectNode> horariosDe(int prestadorId, int estudioId, int sucursalId, boolean video) {
        return d.filtrar("horarios", h -> {
            ObjectNode suc = sucursalDeHorario(h);
            boolean quien = prestadorId > 0 ? h.path("prestadorId").asInt() == prestadorId
                    : h.path("equipoId").asInt() > 0 && Datos.enteros(d.buscar("equipos", h.path("equipoId").asInt()).path("estudios")).contains(estudioId);
            return quien && suc != null && (sucursalId <= 0 || suc.path("codigo").asInt() == sucursalId) && horarioSirve(h, 1, video);
        });
    }

    private static int duracion(ObjectNode h) {
        if (h.path("duracionTurno").asInt() > 0) {
            return h.path("duracionTurno").asInt();
        }
        long minutos = java.time.Duration.between(LocalTime.parse(h.path("horaDesde").asText()), LocalTime.parse(h.path("horaHasta").asText())).toMinutes();
        return h.path("cantidadTurnos").asInt() > 0 ? (int) Math.max(1, minutos / h.path("cantidadTurnos").asInt()) : 30;
    }

    private static boolean activo(ObjectNode turno) {
        int estado = turno.path("estadoId").asInt();
        return estado != ESTADO_PEN_CANCELAR && estado != ESTADO_CANCELADO;
    }

    private static boolean superpone(ObjectNode turno, long inicio, long fin) {
        long desde = Datos.ms(turno.get("inicio"));
        long hasta = desde + turno.path("duracion").asLong(1) * 60000L;
        return desde < fin && inicio < hasta;
    }

    /** Free slots of the schedules on a day: {horario, inicio}; future ones not overlapping a booked turno of the prestador or equipment, nor one of the patient. */
    private List<long[]> turnosLibres(List<ObjectNode> horarios, LocalDate dia, int pacienteId) {
        List<long[]> libres = new ArrayList<>();
        long ahora = System.currentTimeMillis();
        for (ObjectNode h : horarios) {
            if (h.path("diaSemana").asInt() != dia.getDayOfWeek().getValue()) {
                continue;
            }
            int minutos = duracion(h);
            LocalDateTime hasta = dia.atTime(LocalTime.parse(h.path("horaHasta").asText()));
            for (LocalDateTime t = dia.atTime(LocalTime.parse(h.path("horaDesde").asText())); !t.plusMinutes(minutos).isAfter(hasta); t = t.plusMinutes(minutos)) {
                long inicio = Datos.ms(t), fin = inicio + minutos * 60000L;
                boolean ocupado = inicio <= ahora || d.tabla("turnos").stream().anyMatch(tu -> activo(tu) && superpone(tu, inicio, fin)
                        && ((h.path("prestadorId").asInt() > 0 && tu.path("prestadorId").asInt() == h.path("prestadorId").asInt())
                        || (h.path("equipoId").asInt() > 0 && tu.path("equipoId").asInt() == h.path("equipoId").asInt())
                        || (pacienteId > 0 && tu.path("pacienteId").asInt() == pacienteId)));
                if (!ocupado) {
                    libres.add(new long[]{h.path("codigo").asLong(), inicio});
                }
            }
        }
        libres.sort(Comparator.comparingLong(l -> l[1]));
        return libres;
    }

    private long primerTurnoLibre(List<ObjectNode> horarios) {
        LocalDate hoy = LocalDate.now(Datos.ZONA);
        for (int i = 0; i < 120 && !horarios.isEmpty(); i++) {
            List<long[]> libres = turnosLibres(horarios, hoy.plusDays(i), -1);
            if (!libres.isEmpty()) {
                return libres.get(0)[1];
            }
        }
        return -1;
    }

    private int codigoOferta(long horario, long inicio) {
        String clave = horario + "@" + inicio;
        Integer codigo = codigosOferta.get(clave);
        if (codigo == null) {
            codigo = 1000000 + codigosOferta.size();
            codigosOferta.put(clave, codigo);
            ofertas.put(codigo, new long[]{horario, inicio});
        }
        return codigo;
    }

    private Object traerTurnosVacios(Parametros p) {
        Sesion s = sesion(p);
        int prestador = p.ent("prestadorId", -1), estudio = p.ent("estudioId", -1), pacienteId = p.ent("pacienteId", -1);
        // Without a patient the slots are priced for the person's first patient, as nuevoTurno books them.
        ObjectNode paciente = pacienteId > 0 ? pacienteVisible(s, pacienteId) : pacientesDe(s).isEmpty() ? null : pacientesDe(s).get(0);
        if (prestador <= 0 && estudio <= 0) {
            throw new Rechazo(400, "Falta el prestador o el estudio");
        }
        LocalDate dia = Datos.local(p.lng("fechaEnMs", System.currentTimeMillis())).toLocalDate();
        List<ObjectNode> horarios = horariosDe(prestador, estudio, -1, p.bool("turnoVideoLlamada"));
        horarios.removeIf(h -> sucursalDeHorario(h).path("clienteid").asInt() != s.clienteId);
        ArrayNode a = Datos.JSON.createArrayNode();
        for (long[] libre : turnosLibres(horarios, dia, pacienteId)) {
            ObjectNode h = d.buscar("horarios", (int) libre[0]);
            ObjectNode t = turnoJson(codigoOferta(libre[0], libre[1]), libre[1], h, paciente, ESTADO_PENDIENTE, null);
            if (estudio > 0) {
                t.put("nombreMutual", mutualAtencion(paciente, d.exigir("estudios", estudio, "un estudio").path("mutuales")));
            }
            a.add(t);
        }
        return a;
    }

    /** The days of the month with free slots for the prestador or the estudio. */
    private Object traerFechasTurno(Parametros p) {
        Sesion s = sesion(p);
        YearMonth mes = mesPedido(p);
        List<ObjectNode> horarios = horariosDe(p.ent("prestador", -1), p.ent("estudio", -1), -1, p.bool("turnoVideoLlamada"));
        horarios.removeIf(h -> sucursalDeHorario(h).path("clienteid").asInt() != s.clienteId);
        ArrayNode a = Datos.JSON.createArrayNode();
        for (LocalDate dia = mes.atDay(1); !dia.isAfter(mes.atEndOfMonth()); dia = dia.plusDays(1)) {
            int libres = turnosLibres(horarios, dia, -1).size();
            if (libres > 0) {
                a.add(Datos.JSON.createObjectNode().put("fecha", Datos.fecha(Datos.ms(dia.atStartOfDay()))).put("estado", 1));
            }
        }
        return a;
    }

    /** The days of the month on which the signed-in prestador has booked turnos; estado is how many. */
    private Object traerFechasTurnosPrestador(Parametros p) {
        Sesion s = sesion(p);
        YearMonth mes = mesPedido(p);
        int pedido = p.ent("prestador", -1);
        Set<Integer> propios = d.filtrar("prestadores", pr -> pr.path("personaId").asInt() == personaId(s)).stream()
                .map(pr -> pr.path("codigo").asInt()).filter(c -> pedido <= 0 || c == pedido).collect(Collectors.toSet());
        Map<LocalDate, Integer> cuenta = new java.util.TreeMap<>();
        for (ObjectNode t : d.tabla("turnos")) {
            LocalDate dia = Datos.local(Datos.ms(t.get("inicio"))).toLocalDate();
            if (activo(t) && propios.contains(t.path("prestadorId").asInt()) && YearMonth.from(dia).equals(mes)) {
                cuenta.merge(dia, 1, Integer::sum);
            }
        }
        ArrayNode a = Datos.JSON.createArrayNode();
        cuenta.forEach((dia, n) -> a.add(Datos.JSON.createObjectNode().put("fecha", Datos.fecha(Datos.ms(dia.atStartOfDay()))).put("estado", n)));
        return a;
    }

    private static YearMonth mesPedido(Parametros p) {
        try {
            return YearMonth.of(Integer.parseInt(p.txt("año").trim()), Integer.parseInt(p.txt("mes").trim()));
        } catch (RuntimeException e) {
            throw new Rechazo(400, "Mes o año invalidos: " + p.txt("mes") + "/" + p.txt("año"));
        }
    }

    private Object traerHorarios(Parametros p) {
        sesion(p);
        int prestador = p.ent("prestadorId", -1);
        d.exigir("prestadores", prestador, "un prestador");
        List<ObjectNode> horarios = d.filtrar("horarios", h -> h.path("prestadorId").asInt() == prestador);
        horarios.sort(Comparator.comparingInt((ObjectNode h) -> h.path("diaSemana").asInt()).thenComparing(h -> h.path("horaDesde").asText()));
        ArrayNode a = Datos.JSON.createArrayNode();
        for (ObjectNode h : horarios) {
            ObjectNode o = Datos.copia(h, "codigo", "duracionTurno", "cantidadTurnos", "daTurnosWeb", "logFecha");
            int dia = h.path("diaSemana").asInt();
            o.set("diaSemana", Datos.JSON.createObjectNode().put("codigo", dia).put("nombre", NOMBRES_DIAS[dia - 1]));
            o.set("prestador", prestadorJson(d.buscar("prestadores", prestador)));
            LocalDate base = LocalDate.of(1970, 1, 1);
            o.put("horaDesde", Datos.fecha(Datos.ms(base.atTime(LocalTime.parse(h.path("horaDesde").asText())))));
            o.put("horaHasta", Datos.fecha(Datos.ms(base.atTime(LocalTime.parse(h.path("horaHasta").asText())))));
            o.set("consultorio", Datos.copia(d.buscar("consultorios", h.path("consultorioId").asInt()), "codigo", "nombre"));
            a.add(o);
        }
        return a;
    }

    /** A prestador's own schedule, sent as a HorarioPrestador. */
    private Object guardarHorario(Parametros p, boolean nuevo) {
        Sesion s = sesion(p);
        ObjectNode o = p.obj("objeto");
        int prestador = o.path("prestador").path("codigo").asInt();
        if (d.filtrar("prestadores", pr -> pr.path("codigo").asInt() == prestador && pr.path("personaId").asInt() == personaId(s)).isEmpty()) {
            throw new Rechazo(403, "Solo el prestador puede cambiar sus horarios");
        }
        ObjectNode h = nuevo ? Datos.JSON.createObjectNode() : d.exigir("horarios", o.path("codigo").asInt(), "un horario");
        if (!nuevo && h.path("prestadorId").asInt() != prestador) {
            throw new Rechazo(403, "El horario es de otro prestador");
        }
        int dia = o.path("diaSemana").path("codigo").asInt();
        long desde = Datos.ms(o.get("horaDesde")), hasta = Datos.ms(o.get("horaHasta"));
        if (dia < 1 || dia > 7 || desde == Long.MIN_VALUE || hasta == Long.MIN_VALUE || !Datos.local(desde).toLocalTime().isBefore(Datos.local(hasta).toLocalTime())) {
            throw new Rechazo(400, "Dia u horas invalidos");
        }
        d.exigir("consultorios", o.path("consultorio").path("codigo").asInt(), "un consultorio");
        h.put("prestadorId", prestador).put("diaSemana", dia)
                .put("horaDesde", Datos.formatear(desde, "HH:mm")).put("horaHasta", Datos.formatear(hasta, "HH:mm"))
                .put("duracionTurno", o.path("duracionTurno").asInt()).put("cantidadTurnos", o.path("cantidadTurnos").asInt())
                .put("consultorioId", o.path("consultorio").path("codigo").asInt()).put("daTurnosWeb", o.path("daTurnosWeb").asBoolean());
        if (!h.has("videoLlamada")) {
            h.put("videoLlamada", false);
        }
        if (nuevo) {
            d.agregar("horarios", h);
        } else {
            h.put("logFecha", Datos.fecha(System.currentTimeMillis()));
        }
        return true;
    }

    private Object quitarHorario(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode h = d.exigir("horarios", p.ent("objetoId", -1), "un horario");
        if (d.filtrar("prestadores", pr -> pr.path("codigo").asInt() == h.path("prestadorId").asInt() && pr.path("personaId").asInt() == personaId(s)).isEmpty()) {
            throw new Rechazo(403, "Solo el prestador puede quitar sus horarios");
        }
        d.tabla("horarios").remove(h);
        return true;
    }

    // ================================================================ WSTurno

    private List<ObjectNode> turnosDeCliente(int clienteId) {
        return d.filtrar("turnos", t -> {
            ObjectNode suc = d.buscar("sucursales", t.path("sucursalId").asInt());
            return suc != null && suc.path("clienteid").asInt() == clienteId;
        });
    }

    private ArrayNode turnosJson(List<ObjectNode> turnos) {
        turnos.sort(Comparator.comparingLong((ObjectNode t) -> Datos.ms(t.get("inicio"))).reversed());
        ArrayNode a = Datos.JSON.createArrayNode();
        turnos.forEach(t -> a.add(turnoJson(t)));
        return a;
    }

    private Object traerTurnosPaciente(Parametros p) {
        Sesion s = sesion(p);
        Set<Integer> pacientes = p.tiene("pacienteId") ? Set.of(pacienteVisible(s, p.ent("pacienteId", -1)).path("codigo").asInt()) : codigos(pacientesDe(s));
        return turnosJson(turnosDeCliente(s.clienteId).stream().filter(t -> pacientes.contains(t.path("pacienteId").asInt())).collect(Collectors.toList()));
    }

    /**
     * The turnos of the person's patients, or with filtrarPorPrestador 1 (or for a person who is
     * only a prestador) those of its prestadores; narrowed by patient and day when sent.
     */
    private Object traerTurnosFiltrado(Parametros p) {
        Sesion s = sesion(p);
        boolean comoPrestador = p.ent("filtrarPorPrestador", 0) == 1 || (pacientesDe(s).isEmpty() && !prestadoresDe(s).isEmpty());
        Set<Integer> propios = comoPrestador ? codigos(prestadoresDe(s)) : codigos(pacientesDe(s));
        int paciente = p.ent("pacienteId", -1);
        if (paciente > 0) {
            pacienteVisible(s, paciente);
        }
        String dia = p.txt("fechaTurno");
        return turnosJson(turnosDeCliente(s.clienteId).stream()
                .filter(t -> propios.contains(t.path(comoPrestador ? "prestadorId" : "pacienteId").asInt()))
                .filter(t -> paciente <= 0 || t.path("pacienteId").asInt() == paciente)
                .filter(t -> dia == null || dia.isEmpty() || Datos.formatear(Datos.ms(t.get("inicio")), "yyyyMMdd").equals(dia))
                .collect(Collectors.toList()));
    }

    /** Practice lines of a turno, each priced at the coseguro when the patient's insurer is accepted, else in full. */
    private ArrayNode detallesPractica(int turnoId, int prestadorId, int estudioId, ObjectNode paciente) {
        ArrayNode lineas = Datos.JSON.createArrayNode();
        ObjectNode quien = prestadorId > 0 ? d.buscar("prestadores", prestadorId) : d.buscar("estudios", estudioId);
        boolean cubre = quien != null && !"Particular".equals(mutualAtencion(paciente, quien.path("mutuales")));
        for (ObjectNode pr : d.tabla("practicas")) {
            if ((prestadorId > 0 && pr.path("prestadorId").asInt() == prestadorId) || (prestadorId <= 0 && estudioId > 0 && pr.path("estudioId").asInt() == estudioId)) {
                ObjectNode linea = Datos.copia(pr, "nombre", "importe", "coseguro");
                linea.put("codigo", turnoId * 100 + lineas.size() + 1).put("practicaId", pr.path("codigo").asInt());
                linea.put("monto", cubre ? pr.path("coseguro").asDouble() : pr.path("importe").asDouble());
                lineas.add(linea);
            }
        }
        return lineas;
    }

    private boolean pagado(ObjectNode turno) {
        int codigo = turno.path("codigo").asInt();
        return d.tabla("pagosOnline").stream().anyMatch(pg -> pg.path("estado").path("codigo").asInt() == PAGO_APROBADO
                && Datos.enteros(pg.path("turnoIds")).contains(codigo));
    }

    private double montoAbonar(ObjectNode turno) {
        if (!activo(turno) || pagado(turno)) {
            return 0;
        }
        double total = 0;
        for (JsonNode linea : turno.path("detalles")) {
            total += linea.path("monto").asDouble();
        }
        return total;
    }

    private ObjectNode turnoPropio(Sesion s, int codigo) {
        ObjectNode t = d.exigir("turnos", codigo, "un turno");
        boolean propio = codigos(pacientesDe(s)).contains(t.path("pacienteId").asInt()) || codigos(prestadoresDe(s)).contains(t.path("prestadorId").asInt());
        if (!propio) {
            throw new Rechazo(403, "El turno " + codigo + " no es del usuario");
        }
        return t;
    }

    /**
     * Books a slot offered by traerTurnosVacios. The clinic's setting decides whether it is
     * confirmed at once (estado 1) or stays in the estado asked for; the confirmation goes to the
     * mail sent.
     */
    private Object nuevoTurno(Parametros p) {
        Sesion s = sesion(p);
        if (p.ent("codigoPersona", -1) != personaId(s)) {
            throw new Rechazo(403, "La persona no es la del usuario");
        }
        long[] oferta = ofertas.get(p.ent("codigoTurno", -1));
        ObjectNode h = oferta == null ? null : d.buscar("horarios", (int) oferta[0]);
        if (h == null) {
            throw new Rechazo(404, "El turno elegido ya no esta disponible");
        }
        ObjectNode sucursal = sucursalDeHorario(h);
        if (sucursal.path("codigo").asInt() != p.ent("sucursalId", -1) || sucursal.path("clienteid").asInt() != s.clienteId) {
            throw new Rechazo(400, "El turno no es de la sucursal " + p.ent("sucursalId", -1));
        }
        boolean esEstudio = h.path("equipoId").asInt() > 0;
        if (!sucursal.path(esEstudio ? "daEstudio" : "daturno").asBoolean()) {
            throw new Rechazo(400, sucursal.path("nombre").asText() + " no da turnos por la aplicacion");
        }
        if (p.bool("turnoVideoLlamada") != h.path("videoLlamada").asBoolean()) {
            throw new Rechazo(400, h.path("videoLlamada").asBoolean() ? "El turno es de videoconsulta" : "El turno no es de videoconsulta");
        }
        ObjectNode estudio = null;
        if (esEstudio) {
            estudio = d.exigir("estudios", p.ent("estudioId", -1), "un estudio");
            if (!Datos.enteros(d.buscar("equipos", h.path("equipoId").asInt()).path("estudios")).contains(estudio.path("codigo").asInt())) {
                throw new Rechazo(400, "El estudio no se realiza en ese turno");
            }
            if (p.ent("estudioIdExterno", -1) > 0 && p.ent("estudioIdExterno", -1) != estudio.path("codigoExterno").asInt()) {
                throw new Rechazo(400, "El codigo externo no es el del estudio");
            }
        }
        List<ObjectNode> propios = pacientesDe(s);
        ObjectNode paciente = p.tiene("pacienteId") ? pacienteVisible(s, p.ent("pacienteId", -1)) : propios.isEmpty() ? null : propios.get(0);
        if (paciente == null || paciente.path("cliente").asInt() != s.clienteId) {
            throw new Rechazo(400, "El usuario no tiene un paciente en este cliente");
        }
        int minutos = duracion(h);
        if (turnosLibres(List.of(h), Datos.local(oferta[1]).toLocalDate(), paciente.path("codigo").asInt()).stream().noneMatch(l -> l[1] == oferta[1])) {
            throw new Rechazo(409, "El turno elegido ya no esta disponible o el paciente tiene otro turno a esa hora");
        }
        int pedido = p.ent("codigoEstado", ESTADO_PENDIENTE);
        d.exigir("estadosTurno", pedido, "un estado de turno");
        String mail = p.txt("mail"), celular = p.txt("celular");
        if (mail != null && !mail.trim().isEmpty()) {
            paciente.put("mail", mail.trim());
        }
        if (celular != null && !celular.trim().isEmpty()) {
            paciente.put("celular", celular.trim());
        }
        ObjectNode t = Datos.JSON.createObjectNode();
        t.put("inicio", Datos.fecha(oferta[1])).put("duracion", minutos).put("horarioId", h.path("codigo").asInt())
                .put("prestadorId", h.path("prestadorId").asInt()).put("equipoId", h.path("equipoId").asInt())
                .put("estudioId", estudio == null ? 0 : estudio.path("codigo").asInt()).put("sucursalId", sucursal.path("codigo").asInt())
                .put("pacienteId", paciente.path("codigo").asInt())
                .put("estadoId", sucursal.path("confirmaTurnoAutomatico").asBoolean() ? ESTADO_PENDIENTE : pedido)
                .put("turnoVideoLlamada", h.path("videoLlamada").asBoolean()).put("returnable", p.bool("returnable"));
        t.putNull("observaciones");
        d.agregar("turnos", t);
        t.set("detalles", detallesPractica(t.path("codigo").asInt(), t.path("prestadorId").asInt(), t.path("estudioId").asInt(), paciente));
        ObjectNode salida = turnoJson(t);
        if (!paciente.path("mail").asText("").isEmpty()) {
            alBuzon("mail", paciente.path("mail").asText(), t.path("estadoId").asInt() == ESTADO_PENDIENTE ? "Turno confirmado" : "Turno solicitado",
                    textoTurno(t, salida) + (t.path("estadoId").asInt() == ESTADO_PENDIENTE ? "" : " La clinica confirmara el turno."));
        }
        return salida;
    }

    private String textoTurno(ObjectNode t, ObjectNode json) {
        String quien = json.path("prestador").isObject() ? json.path("prestador").path("apellido").asText() + " " + json.path("prestador").path("nombre").asText()
                : json.path("equipo").path("nombre").asText();
        return "Turno de " + json.path("paciente").path("apellido").asText() + " " + json.path("paciente").path("nombre").asText()
                + " el " + Datos.formatear(Datos.ms(t.get("inicio")), "dd/MM/yyyy HH:mm") + " con " + quien
                + " en " + json.path("sucursal").path("nombre").asText() + " (" + json.path("sucursal").path("direccion").asText() + ").";
    }

    /** Cancel (3) or pre-confirm (10) asked from the app, as the clinic allows; a paid turno cancelled leaves its amount as credit. */
    private Object actualizarEstadoTurno(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode t = turnoPropio(s, p.ent("codigoTurno", -1));
        int estado = p.ent("codigoEstadoTurno", -1);
        d.exigir("estadosTurno", estado, "un estado de turno");
        ObjectNode sucursal = d.buscar("sucursales", t.path("sucursalId").asInt());
        String actual = d.buscar("estadosTurno", t.path("estadoId").asInt()).path("nombre").asText();
        if (actual.equalsIgnoreCase("Asistido") || actual.equalsIgnoreCase("Cancelado") || actual.equalsIgnoreCase("Reservado")
                || (estado == ESTADO_PEN_CANCELAR && !activo(t))) {
            throw new Rechazo(409, "El turno esta " + actual + " y no se puede cambiar");
        }
        if (estado == ESTADO_PEN_CANCELAR && !sucursal.path("cancelaTurno").asBoolean()) {
            throw new Rechazo(400, sucursal.path("nombre").asText() + " no permite cancelar turnos por la aplicacion");
        }
        if (estado == ESTADO_PEN_CONFIRMAR && !sucursal.path("preConfirmaTurno").asBoolean()) {
            throw new Rechazo(400, sucursal.path("nombre").asText() + " no permite confirmar turnos por la aplicacion");
        }
        if ((estado == ESTADO_PEN_CANCELAR || estado == ESTADO_CANCELADO) && pagado(t)) {
            double pagadoMonto = d.tabla("pagosOnline").stream().filter(pg -> pg.path("estado").path("codigo").asInt() == PAGO_APROBADO
                    && Datos.enteros(pg.path("turnoIds")).contains(t.path("codigo").asInt())).mapToDouble(pg -> pg.path("monto").asDouble()).sum();
            ObjectNode mov = Datos.JSON.createObjectNode().put("personaId", personaId(s)).put("clienteId", s.clienteId)
                    .put("sucursalId", t.path("sucursalId").asInt()).put("monto", pagadoMonto).put("concepto", "Credito por el turno cancelado " + t.path("codigo").asInt());
            d.agregar("movimientosCredito", mov);
        }
        t.put("estadoId", estado);
        t.put("observaciones", p.txt("motivoCancelacion"));
        t.put("logFecha", Datos.fecha(System.currentTimeMillis()));
        return true;
    }

    private Object traerInformacionTurno(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode t = turnoPropio(s, p.ent("turnoId", -1));
        ObjectNode json = turnoJson(t);
        StringBuilder html = new StringBuilder("<html><body style='font-family:sans-serif'>");
        html.append("<h3>").append(html(json.path("estado").path("nombre").asText())).append("</h3>");
        html.append("<p>").append(html(textoTurno(t, json))).append("</p>");
        String preparacion = json.path("prestador").path("preparacion").asText(json.path("equipo").path("preparacion").asText(""));
        if (!preparacion.isEmpty() && !preparacion.equals("null")) {
            // The web addresses in the text become links (a survey to fill in before the turno, for instance).
            html.append("<p><b>Preparacion:</b> ").append(html(preparacion).replaceAll("(https?://[^\\s<']+)", "<a href='$1'>$1</a>")).append("</p>");
        }
        html.append("<p><b>Cobertura:</b> ").append(html(json.path("nombreMutual").asText())).append("</p>");
        double monto = montoAbonar(t);
        html.append("<p><b>").append(pagado(t) ? "Turno abonado" : "A abonar: $" + numero(monto)).append("</b></p>");
        if (!t.path("observaciones").asText("").isEmpty()) {
            html.append("<p><i>").append(html(t.path("observaciones").asText())).append("</i></p>");
        }
        return html.append("</body></html>").toString();
    }

    static String html(String texto) {
        return texto == null ? "" : texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The amount due for the turno, or for all the person's turnos in the client when none is sent. */
    private Object obtenerMontoAbonarTurno(Parametros p) {
        Sesion s = sesion(p);
        if (p.tiene("turnoId")) {
            return numero(montoAbonar(turnoPropio(s, p.ent("turnoId", -1))));
        }
        Set<Integer> pacientes = codigos(pacientesDe(s));
        return numero(turnosDeCliente(s.clienteId).stream().filter(t -> pacientes.contains(t.path("pacienteId").asInt()))
                .mapToDouble(this::montoAbonar).sum());
    }

    /** A prestador calls its patient: the turno joins the clinic's waiting-room screen. */
    private Object agregarTurnoLlamador(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode enviado = p.obj("objTurno");
        ObjectNode t = d.exigir("turnos", enviado.path("codigo").asInt(), "un turno");
        if (!codigos(d.filtrar("prestadores", pr -> pr.path("personaId").asInt() == personaId(s))).contains(t.path("prestadorId").asInt())) {
            throw new Rechazo(403, "Solo el prestador del turno puede llamar al paciente");
        }
        ObjectNode llamado = Datos.JSON.createObjectNode().put("turnoId", t.path("codigo").asInt()).put("sucursalId", t.path("sucursalId").asInt())
                .put("prestadorId", t.path("prestadorId").asInt()).put("pacienteId", t.path("pacienteId").asInt());
        d.agregar("llamador", llamado);
        return true;
    }

    // ================================================================ notifications and messages

    /**
     * The person's notifications. Filtered: those logged after the device's newest logFecha (with
     * none sent, all it lacks), and debeEliminarse for the ones it holds that are gone.
     */
    private Object traerNotificaciones(Parametros p, boolean filtrado) throws Exception {
        Sesion s = sesion(p);
        int persona = personaId(s);
        List<ObjectNode> propias = d.filtrar("notificaciones", n -> n.path("personaId").asInt() == persona && n.path("clienteId").asInt() == s.clienteId);
        Set<Integer> enDispositivo = new HashSet<>();
        for (String codigo : String.valueOf(p.txt("codigosObjetos")).split(",")) {
            if (codigo.trim().matches("\\d+")) {
                enDispositivo.add(Integer.parseInt(codigo.trim()));
            }
        }
        long desde = Long.MIN_VALUE;
        if (filtrado && p.txt("ultimoLogFecha") != null) {
            desde = Datos.ms(LocalDateTime.parse(p.txt("ultimoLogFecha"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")));
        }
        ArrayNode a = Datos.JSON.createArrayNode();
        for (ObjectNode n : propias) {
            boolean borrada = n.path("debeEliminarse").asBoolean();
            boolean laTiene = enDispositivo.remove(n.path("codigo").asInt());
            boolean nueva = Datos.ms(n.get("logFecha")) > desde;
            if (filtrado ? (laTiene ? borrada || nueva : !borrada && (nueva || desde == Long.MIN_VALUE)) : !borrada) {
                a.add(Datos.copia(n, "codigo", "mensaje", "fechaEnvio", "asunto", "de", "nombrePaciente", "logFecha", "debeEliminarse"));
            }
        }
        if (filtrado) {
            enDispositivo.forEach(codigo -> a.add(Datos.JSON.createObjectNode().put("codigo", codigo).put("debeEliminarse", true)));
        }
        return a;
    }

    private ObjectNode mensajeJson(ObjectNode m) {
        ObjectNode o = Datos.copia(m, "codigo", "mensaje", "clienteId", "fechaEnvio", "logFecha");
        o.set("desde", usuarioJson(d.buscar("usuarios", m.path("desdeId").asInt()), false));
        o.set("hasta", usuarioJson(d.buscar("usuarios", m.path("hastaId").asInt()), false));
        return o;
    }

    /**
     * The user's messages in the client (user 0 is the clinic, shown without a user); with a
     * patient, only those exchanged with that patient's user.
     */
    private Object traerMensajes(Parametros p) {
        Sesion s = sesion(p);
        int yo = s.usuario.path("codigo").asInt();
        Set<Integer> otros = null;
        if (p.tiene("pacienteId")) {
            int persona = pacienteVisible(s, p.ent("pacienteId", -1)).path("personaId").asInt();
            otros = codigos(d.filtrar("usuarios", u -> u.path("personaId").asInt() == persona));
        }
        Set<Integer> con = otros;
        List<ObjectNode> mensajes = d.filtrar("mensajesUsuario", m -> m.path("clienteId").asInt() == s.clienteId
                && (m.path("desdeId").asInt() == yo || m.path("hastaId").asInt() == yo)
                && (con == null || con.contains(m.path("desdeId").asInt() == yo ? m.path("hastaId").asInt() : m.path("desdeId").asInt())));
        mensajes.sort(Comparator.comparingLong(m -> Datos.ms(m.get("fechaEnvio"))));
        ArrayNode a = Datos.JSON.createArrayNode();
        mensajes.forEach(m -> a.add(mensajeJson(m)));
        return a;
    }

    private Object nuevoMensaje(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode m = p.obj("objetoString");
        int yo = s.usuario.path("codigo").asInt();
        if (m.path("desde").isObject() && m.path("desde").path("codigo").asInt() != yo) {
            throw new Rechazo(403, "El mensaje debe salir del usuario de la sesion");
        }
        // Without a destination user (the app's chat) the message goes to the clinic: hastaId 0.
        int hasta = m.path("hasta").path("codigo").asInt();
        if (hasta > 0) {
            d.exigir("usuarios", hasta, "un usuario destinatario");
        }
        String texto = m.path("mensaje").asText("").trim();
        if (texto.isEmpty()) {
            throw new Rechazo(400, "El mensaje esta vacio");
        }
        ObjectNode nuevo = Datos.JSON.createObjectNode().put("mensaje", texto).put("desdeId", yo).put("hastaId", hasta)
                .put("clienteId", m.path("clienteId").asInt() > 0 ? m.path("clienteId").asInt() : s.usuario.path("cliente").asInt())
                .put("fechaEnvio", Datos.fecha(System.currentTimeMillis()));
        d.agregar("mensajesUsuario", nuevo);
        return true;
    }

    // ================================================================ reports, attachments, files

    private ObjectNode informeJson(ObjectNode inf) {
        ObjectNode o = Datos.copia(inf, "codigo", "numeroInforme", "fechaInforme", "descripcion", "tipoInforme", "material", "estadoInforme", "logFecha");
        ObjectNode paciente = d.buscar("pacientes", inf.path("pacienteId").asInt());
        o.set("paciente", pacienteJson(paciente));
        o.set("prestador", prestadorJson(d.buscar("prestadores", inf.path("prestadorId").asInt())));
        o.set("archivo", archivoJson(d.buscar("archivos", inf.path("archivoId").asInt())));
        o.set("cliente", Datos.copia(d.buscar("clientes", inf.path("clienteId").asInt()), "codigo", "nombre"));
        long nacimiento = paciente == null ? Long.MIN_VALUE : Datos.ms(paciente.get("fechaNacimiento"));
        long fecha = Datos.ms(inf.get("fechaInforme"));
        o.put("edadPaciente", nacimiento == Long.MIN_VALUE || fecha == Long.MIN_VALUE ? 0
                : Period.between(Datos.local(nacimiento).toLocalDate(), Datos.local(fecha).toLocalDate()).getYears());
        return o;
    }

    private ObjectNode informeVisible(Sesion s, int codigo) {
        ObjectNode inf = d.exigir("informes", codigo, "un informe");
        boolean delPrestador = codigos(d.filtrar("prestadores", pr -> pr.path("personaId").asInt() == personaId(s))).contains(inf.path("prestadorId").asInt());
        if (!delPrestador) {
            pacienteVisible(s, inf.path("pacienteId").asInt());
        }
        return inf;
    }

    private Object traerInformes(Parametros p) {
        Sesion s = sesion(p);
        Set<Integer> pacientes = p.tiene("pacienteId") ? Set.of(pacienteVisible(s, p.ent("pacienteId", -1)).path("codigo").asInt()) : codigos(pacientesDe(s));
        List<ObjectNode> informes = d.filtrar("informes", inf -> inf.path("clienteId").asInt() == s.clienteId && pacientes.contains(inf.path("pacienteId").asInt()));
        informes.sort(Comparator.comparingLong((ObjectNode inf) -> Datos.ms(inf.get("fechaInforme"))).reversed());
        ArrayNode a = Datos.JSON.createArrayNode();
        informes.forEach(inf -> a.add(informeJson(inf)));
        return a;
    }

    private Object traerInforme(Parametros p) {
        return informeJson(informeVisible(sesion(p), p.ent("informeId", -1)));
    }

    private Object modificarInforme(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode o = p.obj("informe");
        ObjectNode inf = informeVisible(s, o.path("codigo").asInt());
        for (String campo : new String[]{"numeroInforme", "fechaInforme", "descripcion", "material", "estadoInforme"}) {
            if (o.has(campo)) {
                inf.set(campo, o.get(campo));
            }
        }
        if (o.path("archivo").isObject()) {
            inf.put("archivoId", guardarArchivo((ObjectNode) o.get("archivo")).path("codigo").asInt());
        }
        inf.put("logFecha", Datos.fecha(System.currentTimeMillis()));
        return informeJson(inf);
    }

    private ObjectNode anexoJson(ObjectNode a) {
        ObjectNode o = Datos.copia(a, "codigo", "descripcion", "tipoAnexoInforme", "informeId", "sucursalId");
        o.set("archivo", archivoJson(d.buscar("archivos", a.path("archivoId").asInt())));
        return o;
    }

    private Object traerAnexos(Parametros p) {
        Sesion s = sesion(p);
        int cliente = p.ent("cliente", s.clienteId);
        Set<Integer> informes = p.tiene("informeId") ? Set.of(informeVisible(s, p.ent("informeId", -1)).path("codigo").asInt())
                : codigos(d.filtrar("informes", inf -> inf.path("clienteId").asInt() == cliente && codigos(pacientesDe(s)).contains(inf.path("pacienteId").asInt())));
        ArrayNode a = Datos.JSON.createArrayNode();
        d.filtrar("anexosInforme", x -> informes.contains(x.path("informeId").asInt())).forEach(x -> a.add(anexoJson(x)));
        return a;
    }

    private Object guardarAnexo(Parametros p, boolean nuevo) {
        Sesion s = sesion(p);
        ObjectNode o = p.obj("objeto");
        ObjectNode inf = informeVisible(s, o.path("informeId").asInt());
        ObjectNode anexo = nuevo ? Datos.JSON.createObjectNode() : d.exigir("anexosInforme", o.path("codigo").asInt(), "un anexo");
        anexo.set("descripcion", o.get("descripcion"));
        anexo.set("tipoAnexoInforme", o.get("tipoAnexoInforme"));
        anexo.put("informeId", inf.path("codigo").asInt());
        anexo.put("sucursalId", o.path("sucursalId").asInt());
        if (o.path("archivo").isObject()) {
            anexo.put("archivoId", guardarArchivo((ObjectNode) o.get("archivo")).path("codigo").asInt());
        }
        if (nuevo) {
            d.agregar("anexosInforme", anexo);
        } else {
            anexo.put("logFecha", Datos.fecha(System.currentTimeMillis()));
        }
        return anexoJson(anexo);
    }

    private Object quitarAnexo(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode anexo = d.exigir("anexosInforme", p.ent("codigo", -1), "un anexo");
        informeVisible(s, anexo.path("informeId").asInt());
        d.tabla("anexosInforme").remove(anexo);
        return true;
    }

    private Object guardarArchivoParametro(Parametros p, boolean nuevo) {
        sesion(p);
        ObjectNode o = p.obj("objeto");
        if (!nuevo) {
            d.exigir("archivos", o.path("codigo").asInt(), "un archivo");
        } else {
            o.put("codigo", 0);
        }
        return archivoJson(guardarArchivo(o));
    }

    /** Stores the file record as sent: a new one when its codigo is 0, else over the stored one. */
    private ObjectNode guardarArchivo(ObjectNode o) {
        ObjectNode guardado = o.path("codigo").asInt() > 0 ? d.buscar("archivos", o.path("codigo").asInt()) : null;
        if (guardado == null) {
            ObjectNode nuevo = o.deepCopy();
            nuevo.remove("codigo");
            return d.agregar("archivos", nuevo);
        }
        o.fields().forEachRemaining(e -> guardado.set(e.getKey(), e.getValue()));
        guardado.put("logFecha", Datos.fecha(System.currentTimeMillis()));
        return guardado;
    }

    /** Content of a file of the seed (GET .../Archivos/{codigo}): {tipoMime, texto}, or null. */
    String[] contenidoArchivo(int codigo) {
        ObjectNode a = d.buscar("archivos", codigo);
        return a == null || !a.has("contenido") ? null : new String[]{a.path("tipoMime").asText("text/plain"), a.path("contenido").asText()};
    }

    // ================================================================ clinical history

    private ObjectNode evolucionJson(ObjectNode e) {
        ObjectNode o = Datos.copia(e, "codigo", "titulo", "descripcion", "fecha", "historiaClinicaId", "turnoId", "clienteId", "usuarioIdAlta", "logFecha");
        o.set("paciente", pacienteJson(d.buscar("pacientes", e.path("pacienteId").asInt())));
        o.set("prestador", prestadorJson(d.buscar("prestadores", e.path("prestadorId").asInt())));
        o.set("diagnostico", Datos.copia(d.buscar("diagnosticos", e.path("diagnosticoId").asInt()), "codigo", "nombre"));
        o.set("archivo", archivoJson(d.buscar("archivos", e.path("archivoId").asInt())));
        return o;
    }

    private Object traerEvoluciones(Parametros p) {
        Sesion s = sesion(p);
        int paciente = pacienteVisible(s, p.ent("pacienteId", -1)).path("codigo").asInt();
        List<ObjectNode> evoluciones = d.filtrar("evoluciones", e -> e.path("pacienteId").asInt() == paciente);
        evoluciones.sort(Comparator.comparingLong((ObjectNode e) -> Datos.ms(e.get("fecha"))).reversed());
        ArrayNode a = Datos.JSON.createArrayNode();
        evoluciones.forEach(e -> a.add(evolucionJson(e)));
        return a;
    }

    private Object traerEvolucion(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode e = d.exigir("evoluciones", p.ent("objetoId", -1), "una evolucion");
        pacienteVisible(s, e.path("pacienteId").asInt());
        return evolucionJson(e);
    }

    /** Only a prestador of the person writes evolutions, for a patient of its client. */
    private Object guardarEvolucion(Parametros p, boolean nueva) {
        Sesion s = sesion(p);
        ObjectNode o = p.obj("objeto");
        ObjectNode prestador = d.exigir("prestadores", o.path("prestador").path("codigo").asInt(), "un prestador");
        if (prestador.path("personaId").asInt() != personaId(s)) {
            throw new Rechazo(403, "Solo el prestador puede registrar sus evoluciones");
        }
        ObjectNode paciente = d.exigir("pacientes", o.path("paciente").path("codigo").asInt(), "un paciente");
        if (paciente.path("cliente").asInt() != prestador.path("clienteId").asInt()) {
            throw new Rechazo(403, "El paciente no es del cliente del prestador");
        }
        ObjectNode e = nueva ? Datos.JSON.createObjectNode() : d.exigir("evoluciones", o.path("codigo").asInt(), "una evolucion");
        e.set("titulo", o.get("titulo"));
        e.set("descripcion", o.get("descripcion"));
        e.put("fecha", o.path("fecha").isTextual() ? o.path("fecha").asText() : Datos.fecha(System.currentTimeMillis()));
        e.put("pacienteId", paciente.path("codigo").asInt()).put("prestadorId", prestador.path("codigo").asInt())
                .put("historiaClinicaId", o.path("historiaClinicaId").asInt()).put("turnoId", o.path("turnoId").asInt())
                .put("clienteId", prestador.path("clienteId").asInt()).put("usuarioIdAlta", s.usuario.path("codigo").asInt())
                .put("diagnosticoId", o.path("diagnostico").path("codigo").asInt());
        if (o.path("archivo").isObject()) {
            e.put("archivoId", guardarArchivo((ObjectNode) o.get("archivo")).path("codigo").asInt());
        }
        if (nueva) {
            d.agregar("evoluciones", e);
        } else {
            e.put("logFecha", Datos.fecha(System.currentTimeMillis()));
        }
        return true;
    }

    // ================================================================ version

    /** 0 up to date, 1 a newer one exists, 2 below the mandatory one, 3 below the one that closes the session. */
    private Object validarVersion(Parametros p) {
        ObjectNode sistema = d.buscar("sistemas", p.ent("sistema", -1));
        if (sistema == null) {
            throw new Rechazo(403, "Sistema no habilitado: " + p.ent("sistema", -1));
        }
        validarCliente(p.ent("clienteId", -1));
        int version = p.ent("codigoVersion", 0);
        if (version < sistema.path("versionCierreSesion").asInt()) {
            return 3;
        }
        if (version < sistema.path("versionObligatoria").asInt()) {
            return 2;
        }
        return version < sistema.path("versionActual").asInt() ? 1 : 0;
    }

    // ================================================================ payments

    private ObjectNode configuracionMercadoPago(int clienteId, int sucursalId) {
        List<ObjectNode> configuraciones = d.filtrar("configuracionesMercadoPago", c -> c.path("clienteId").asInt() == clienteId
                && (c.path("sucursalId").asInt() == sucursalId || c.path("sucursalId").asInt() == 0));
        configuraciones.sort(Comparator.comparingInt(c -> c.path("sucursalId").asInt() == sucursalId ? 0 : 1));
        return configuraciones.isEmpty() ? null : configuraciones.get(0);
    }

    /** The client's payment methods for the clinic; Mercado Pago only with a configuration, credit only when there is some. */
    private List<ObjectNode> formasPago(Sesion s, int sucursal) {
        return d.filtrar("formasPago", f -> f.path("clienteId").asInt() == s.clienteId
                && (!f.has("sucursales") || sucursal <= 0 || Datos.enteros(f.path("sucursales")).contains(sucursal))
                && (f.path("codigo").asInt() != FORMA_MERCADO_PAGO || configuracionMercadoPago(s.clienteId, sucursal) != null)
                && (f.path("codigo").asInt() != FORMA_CREDITO || credito(personaId(s), s.clienteId, sucursal) > 0));
    }

    private Object traerFormasPago(Parametros p) {
        Sesion s = sesion(p);
        ArrayNode a = Datos.JSON.createArrayNode();
        formasPago(s, p.ent("sucursalId", -1)).forEach(f -> a.add(Datos.copia(f, "codigo", "nombre", "descripcion", "mensajeExitoPagoOnline")));
        return a;
    }

    private ObjectNode pagoJson(ObjectNode pago) {
        ObjectNode o = pago.deepCopy();
        o.remove("personaId");
        o.remove("turnoIds");
        return o;
    }

    /**
     * The payment order for the turno (or for every turno of the person with an amount due in the
     * clinic): one line per practice, the clinic's online-payment discount, and the net amount.
     */
    private Object generarPagoOnline(Parametros p) {
        Sesion s = sesion(p);
        int sucursal = p.ent("sucursalId", -1);
        List<ObjectNode> turnos;
        if (p.tiene("turnoId")) {
            turnos = List.of(turnoPropio(s, p.ent("turnoId", -1)));
            if (sucursal > 0 && turnos.get(0).path("sucursalId").asInt() != sucursal) {
                throw new Rechazo(400, "El turno no es de la sucursal " + sucursal);
            }
        } else {
            Set<Integer> pacientes = codigos(pacientesDe(s));
            turnos = turnosDeCliente(s.clienteId).stream().filter(t -> pacientes.contains(t.path("pacienteId").asInt())
                    && (sucursal <= 0 || t.path("sucursalId").asInt() == sucursal)).collect(Collectors.toList());
        }
        turnos = turnos.stream().filter(t -> montoAbonar(t) > 0).collect(Collectors.toList());
        if (turnos.isEmpty()) {
            throw new Rechazo(400, "No hay importes pendientes de pago");
        }
        int sucursalPago = turnos.get(0).path("sucursalId").asInt();
        if (turnos.stream().anyMatch(t -> t.path("sucursalId").asInt() != sucursalPago)) {
            throw new Rechazo(400, "Los turnos a pagar son de distintas sucursales: elija una");
        }
        double porcentaje = d.buscar("sucursales", sucursalPago).path("descuentoPagoOnline").asDouble();
        List<Integer> turnoIds = turnos.stream().map(t -> t.path("codigo").asInt()).collect(Collectors.toList());
        ObjectNode pago = d.tabla("pagosOnline").stream().filter(pg -> pg.path("estado").path("codigo").asInt() == PAGO_PENDIENTE
                && pg.path("personaId").asInt() == personaId(s) && Datos.enteros(pg.path("turnoIds")).equals(turnoIds)).findFirst().orElse(null);
        boolean nuevo = pago == null;
        if (nuevo) {
            pago = Datos.JSON.createObjectNode();
        }
        ArrayNode detalles = Datos.JSON.createArrayNode();
        double total = 0, descuento = 0;
        for (ObjectNode t : turnos) {
            for (JsonNode linea : t.path("detalles")) {
                double monto = linea.path("monto").asDouble();
                double menos = BigDecimal.valueOf(monto * porcentaje / 100).setScale(2, RoundingMode.HALF_UP).doubleValue();
                detalles.add(Datos.JSON.createObjectNode().put("codigo", linea.path("codigo").asInt()).put("nombre", linea.path("nombre").asText())
                        .put("monto", BigDecimal.valueOf(monto).subtract(BigDecimal.valueOf(menos)).doubleValue()).put("descuento", menos).put("detallePracticaTurnoId", linea.path("codigo").asInt())
                        .put("sucursalId", sucursalPago).put("clienteId", s.clienteId).put("logFecha", Datos.fecha(System.currentTimeMillis())));
                total += monto;
                descuento += menos;
            }
        }
        ObjectNode primero = turnos.get(0);
        ObjectNode json = turnoJson(primero);
        pago.put("monto", BigDecimal.valueOf(total - descuento).setScale(2, RoundingMode.HALF_UP).doubleValue()).put("descuento", descuento)
                .put("descripcion", turnos.size() == 1 ? "Turno " + Datos.formatear(Datos.ms(primero.get("inicio")), "dd/MM/yyyy HH:mm") + " - "
                        + (json.path("prestador").isObject() ? json.path("prestador").path("apellido").asText() : json.path("equipo").path("nombre").asText())
                        : "Pago de " + turnos.size() + " turnos")
                .put("fechaRegistro", Datos.fecha(System.currentTimeMillis())).putNull("fechaAcreditacionPago");
        pago.set("estado", Datos.copia(d.buscar("estadosPagoOnline", PAGO_PENDIENTE), "codigo", "nombre"));
        pago.set("detalles", detalles);
        pago.set("paciente", json.get("paciente"));
        pago.putNull("formaPago");
        pago.put("turnoId", turnos.size() == 1 ? primero.path("codigo").asInt() : 0).put("sucursalId", sucursalPago).put("clienteId", s.clienteId)
                .put("personaId", personaId(s));
        ArrayNode ids = pago.putArray("turnoIds");
        turnoIds.forEach(ids::add);
        if (nuevo) {
            d.agregar("pagosOnline", pago);
        } else {
            pago.put("logFecha", Datos.fecha(System.currentTimeMillis()));
        }
        return pagoJson(pago);
    }

    private ObjectNode pagoPropio(Sesion s, int codigo) {
        ObjectNode pago = d.exigir("pagosOnline", codigo, "un pago");
        if (pago.path("personaId").asInt() != personaId(s)) {
            throw new Rechazo(403, "El pago no es del usuario");
        }
        return pago;
    }

    private void aprobar(ObjectNode pago, ObjectNode forma, String mail) {
        pago.set("estado", Datos.copia(d.buscar("estadosPagoOnline", PAGO_APROBADO), "codigo", "nombre"));
        pago.set("formaPago", Datos.copia(forma, "codigo", "nombre", "descripcion", "mensajeExitoPagoOnline"));
        pago.put("fechaAcreditacionPago", Datos.fecha(System.currentTimeMillis()));
        pago.put("logFecha", Datos.fecha(System.currentTimeMillis()));
        String destino = mail != null && !mail.trim().isEmpty() ? mail.trim() : pago.path("paciente").path("mail").asText("");
        if (!destino.isEmpty()) {
            alBuzon("mail", destino, "Comprobante de pago", pago.path("descripcion").asText() + ": $" + numero(pago.path("monto").asDouble())
                    + " abonado con " + forma.path("nombre").asText() + ".");
        }
    }

    /**
     * Registers the payment method chosen for the order. Paying with the available credit is
     * approved at once and consumes it, or is refused when it does not reach the amount.
     */
    private Object actualizarPagoOnline(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode o = p.obj("objeto");
        ObjectNode pago = pagoPropio(s, o.path("codigo").asInt());
        if (pago.path("estado").path("codigo").asInt() != PAGO_PENDIENTE) {
            throw new Rechazo(409, "El pago ya esta " + pago.path("estado").path("nombre").asText());
        }
        int codigoForma = o.path("formaPago").path("codigo").asInt();
        ObjectNode forma = formasPago(s, pago.path("sucursalId").asInt()).stream().filter(f -> f.path("codigo").asInt() == codigoForma).findFirst()
                .orElseThrow(() -> new Rechazo(400, "La forma de pago " + codigoForma + " no esta disponible"));
        double disponible = credito(personaId(s), s.clienteId, pago.path("sucursalId").asInt());
        double monto = pago.path("monto").asDouble();
        if (codigoForma == FORMA_CREDITO && disponible < monto) {
            throw new Rechazo(400, "Credito insuficiente: disponible $" + numero(disponible) + ", a abonar $" + numero(monto));
        }
        if (o.path("descripcion").isTextual()) {
            pago.put("descripcion", o.path("descripcion").asText());
        }
        String mail = p.txt("emailModificado"), celular = p.txt("celularModificado");
        ObjectNode paciente = d.buscar("pacientes", pago.path("paciente").path("codigo").asInt());
        if (paciente != null && mail != null) {
            paciente.put("mail", mail.trim());
        }
        if (paciente != null && celular != null) {
            paciente.put("celular", celular.trim());
        }
        if (codigoForma == FORMA_CREDITO) {
            d.agregar("movimientosCredito", Datos.JSON.createObjectNode().put("personaId", personaId(s)).put("clienteId", s.clienteId)
                    .put("sucursalId", pago.path("sucursalId").asInt()).put("monto", -monto).put("concepto", "Pago " + pago.path("codigo").asInt()));
            aprobar(pago, forma, mail);
        } else {
            pago.set("formaPago", Datos.copia(forma, "codigo", "nombre", "descripcion", "mensajeExitoPagoOnline"));
            pago.put("logFecha", Datos.fecha(System.currentTimeMillis()));
        }
        return pagoJson(pago);
    }

    private Object traerConfiguracionMercadoPago(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode c = configuracionMercadoPago(s.clienteId, p.ent("sucursalId", 0));
        if (c == null) {
            throw new Rechazo(404, "La sucursal no tiene configurado Mercado Pago");
        }
        return Datos.copia(c, "mercadoPagoPublicKey", "configuracionMercadoPagoId", "sucursalId");
    }

    private Object generarSolicitudMercadoPago(Parametros p) {
        Sesion s = sesion(p);
        int configuracion = p.ent("configuracionMercadoPagoId", -1);
        ObjectNode c = d.filtrar("configuracionesMercadoPago", x -> x.path("configuracionMercadoPagoId").asInt() == configuracion
                && x.path("clienteId").asInt() == s.clienteId).stream().findFirst()
                .orElseThrow(() -> new Rechazo(404, "No existe la configuracion de Mercado Pago " + configuracion));
        if (p.txt("emailDestinatario") == null || !p.txt("emailDestinatario").contains("@")) {
            throw new Rechazo(400, "El email del pagador es obligatorio");
        }
        ObjectNode pago = p.tiene("pagoOnlineId") ? pagoPropio(s, p.ent("pagoOnlineId", -1)) : null;
        if (pago != null && pago.path("estado").path("codigo").asInt() != PAGO_PENDIENTE) {
            throw new Rechazo(409, "El pago ya esta " + pago.path("estado").path("nombre").asText());
        }
        ObjectNode t = Datos.JSON.createObjectNode().put("configuracionMercadoPagoId", configuracion).put("sucursalId", p.ent("sucursalId", c.path("sucursalId").asInt()))
                .put("pagoOnlineId", pago == null ? 0 : pago.path("codigo").asInt()).put("monto", pago == null ? 0 : pago.path("monto").asDouble())
                .put("emailDestinatario", p.txt("emailDestinatario")).put("celularDestinatario", p.txt("celularDestinatario"))
                .put("dniDestinatario", p.txt("dniDestinatario")).put("personaId", personaId(s)).put("estadoPago", "pending");
        d.agregar("transaccionesMercadoPago", t);
        t.put("mercadoPagoPreferenceId", configuracion + "-" + t.path("codigo").asInt() + "-" + Integer.toHexString((t.path("codigo").asText() + t.path("logFecha").asText()).hashCode()));
        return Datos.copia(t, "codigo", "mercadoPagoPreferenceId");
    }

    private Object registrarEstadoPago(Parametros p) {
        Sesion s = sesion(p);
        ObjectNode t = d.exigir("transaccionesMercadoPago", p.ent("transaccionMercadoPagoId", -1), "una transaccion de Mercado Pago");
        if (t.path("personaId").asInt() != personaId(s)) {
            throw new Rechazo(403, "La transaccion no es del usuario");
        }
        String estado = String.valueOf(p.txt("estadoPago")).trim().toLowerCase();
        t.put("estadoPago", estado);
        int pagoId = p.ent("pagoOnlineId", t.path("pagoOnlineId").asInt());
        if (pagoId > 0) {
            ObjectNode pago = pagoPropio(s, pagoId);
            if (estado.equals("approved") && pago.path("estado").path("codigo").asInt() == PAGO_PENDIENTE) {
                aprobar(pago, d.buscar("formasPago", FORMA_MERCADO_PAGO), t.path("emailDestinatario").asText());
            } else if ((estado.equals("rejected") || estado.equals("cancelled")) && pago.path("estado").path("codigo").asInt() == PAGO_PENDIENTE) {
                pago.set("estado", Datos.copia(d.buscar("estadosPagoOnline", PAGO_RECHAZADO), "codigo", "nombre"));
            }
        }
        return true;
    }

    // ================================================================ SOAP: outboxes and ads

    /** Keeps the message in the outbox (the /buzon page) and logs it. */
    void alBuzon(String tipo, String para, String asunto, String texto) {
        ObjectNode m = Datos.JSON.createObjectNode().put("tipo", tipo).put("para", para).put("asunto", asunto).put("texto", texto)
                .put("fecha", Datos.fecha(System.currentTimeMillis()));
        d.agregar("buzon", m);
        System.out.println("[buzon] " + tipo + " para " + para + ": " + (asunto == null ? "" : asunto + " - ") + texto);
    }

    List<ObjectNode> buzon() {
        return d.tabla("buzon");
    }

    List<ObjectNode> tabla(String nombre) {
        return d.tabla(nombre);
    }

    private ObjectNode usuarioPorCodigo(int codigo) {
        ObjectNode u = d.buscar("usuarios", codigo);
        if (u == null) {
            throw new Rechazo(404, "No existe el usuario " + codigo);
        }
        return u;
    }

    /** The mails and phones of the person's patients and prestador records, where a recovery may be sent. */
    private Set<String> contactos(ObjectNode usuario, String campo) {
        int persona = usuario.path("personaId").asInt();
        Set<String> valores = new HashSet<>();
        d.filtrar("pacientes", x -> x.path("personaId").asInt() == persona).forEach(x -> valores.add(x.path(campo).asText("").trim()));
        d.filtrar("prestadores", x -> x.path("personaId").asInt() == persona).forEach(x -> valores.add(x.path(campo).asText("").trim()));
        valores.remove("");
        return valores;
    }

    private Object mailRecuperacion(Parametros p) {
        validarCliente(p.ent("clienteId", -1));
        ObjectNode u = usuarioPorCodigo(p.ent("usuarioId", -1));
        String mail = String.valueOf(p.txt("email")).trim();
        if (!contactos(u, "mail").contains(mail)) {
            throw new Rechazo(400, "El mail " + mail + " no es del usuario");
        }
        alBuzon("mail", mail, "Recuperacion de contraseña", "Su usuario es " + u.path("nombreUsuario").asText() + " y su contraseña "
                + u.path("contraseña").asText() + ".");
        return true;
    }

    private Object mailSugerencia(Parametros p) {
        Sesion s = sesion(p);
        String asunto = p.txt("asunto"), mensaje = p.txt("mensaje");
        if (mensaje == null || mensaje.trim().isEmpty()) {
            throw new Rechazo(400, "La sugerencia esta vacia");
        }
        ObjectNode cliente = d.buscar("clientes", s.clienteId);
        alBuzon("mail", cliente.path("mail").asText(), "Sugerencia: " + asunto, mensaje.replace("<br>", "\n") + "\n-- " + s.usuario.path("nombreCompleto").asText()
                + " (" + s.usuario.path("nombreUsuario").asText() + "), " + p.txt("strFecha") + " " + String.valueOf(p.txt("strHora")).replace("1900-01-01 ", ""));
        return true;
    }

    private Object smsRecuperacion(Parametros p) {
        validarSistema(p.ent("sistema", -1));
        ObjectNode u = usuarioPorCodigo(p.ent("usuarioId", -1));
        String celular = String.valueOf(p.txt("celular")).trim();
        if (!contactos(u, "celular").contains(celular)) {
            throw new Rechazo(400, "El celular " + celular + " no es del usuario");
        }
        alBuzon("sms", celular, null, "Su usuario es " + u.path("nombreUsuario").asText() + " y su contraseña " + u.path("contraseña").asText());
        return true;
    }

    /** One of the client's active ads, the one shown least so far; the reply is its JSON as text. */
    private Object traerPublicidad(Parametros p) throws Exception {
        Sesion s = sesion(p);
        if (p.ent("personaId", personaId(s)) != personaId(s)) {
            throw new Rechazo(403, "La persona no es la del usuario");
        }
        ObjectNode ad = d.filtrar("publicidades", x -> x.path("clienteId").asInt() == s.clienteId && x.path("activa").asBoolean(true)).stream()
                .min(Comparator.comparingInt((ObjectNode x) -> x.path("impresiones").asInt()).thenComparingInt(x -> x.path("codigo").asInt()))
                .orElseThrow(() -> new Rechazo(404, "No hay publicidades"));
        ad.put("impresiones", ad.path("impresiones").asInt() + 1);
        String base = urlBase + "/WebServices/WebServicePublicidad/";
        ObjectNode o = Datos.JSON.createObjectNode().put("codigo", ad.path("codigo").asInt())
                .put("urlRedireccion", base + "anuncio/" + ad.path("codigo").asInt()).put("urlImagenPublicidad", base + "imagen/" + ad.path("codigo").asInt());
        return Datos.JSON.writeValueAsString(o);
    }

    private Object insertarClick(Parametros p) {
        Sesion s = sesion(p);
        if (p.ent("usuarioId", -1) != s.usuario.path("codigo").asInt() || p.ent("personaId", -1) != personaId(s)) {
            throw new Rechazo(403, "El usuario no es el de la sesion");
        }
        ObjectNode ad = d.exigir("publicidades", p.ent("publicidadId", -1), "una publicidad");
        ad.put("clicks", ad.path("clicks").asInt() + 1);
        d.agregar("clicksPublicidad", Datos.JSON.createObjectNode().put("publicidadId", ad.path("codigo").asInt())
                .put("personaId", personaId(s)).put("usuarioId", s.usuario.path("codigo").asInt()));
        return true;
    }

    /** An ad by codigo, for its image and landing page. */
    ObjectNode publicidad(int codigo) {
        return d.buscar("publicidades", codigo);
    }
}
