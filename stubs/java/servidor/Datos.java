/*
 * Part of the stand-in for the backend of the turnero (see ServidorBackend): the in-memory tables,
 * loaded from the seed data file (stubs/datos/backend.json), and the date and parameter helpers.
 * Every table is a list of Jackson ObjectNode records keyed by "codigo"; dates are kept as the
 * "/Date(ms)/" text the entities' String setters read.
 */
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.File;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class Datos {

    static final ObjectMapper JSON = new ObjectMapper();

    /** Wall-clock zone of the schedules: the machine's, the same one the app formats its dates in. */
    static final ZoneId ZONA = ZoneId.systemDefault();

    private static final String[] DIAS = {"lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo"};
    /** Seed dates: "2025-03-10", "2025-03-10 09:30", "hoy-30 10:00", "lunes+1 09:20" (next Monday, one week on). */
    private static final Pattern FECHA_ABSOLUTA = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})(?: (\\d{2}:\\d{2}))?");
    private static final Pattern FECHA_RELATIVA = Pattern.compile("(hoy|lunes|martes|miercoles|jueves|viernes|sabado|domingo)([+-]\\d+)?(?: (\\d{2}:\\d{2}))?");
    private static final Pattern FECHA_NET = Pattern.compile("/Date\\((-?\\d+)(?:[+-]\\d{4})?\\)/");

    final Map<String, List<ObjectNode>> tablas = new LinkedHashMap<>();

    Datos(File archivo) throws IOException {
        this(archivo, new byte[0]);
    }

    /** A JSON object of tables ({"sistemas": [...]}, the body of POST /reiniciar) replaces those of the file: a test's variant of the seed. */
    Datos(File archivo, byte[] tablasCambiadas) throws IOException {
        JsonNode raiz = JSON.readTree(archivo);
        if (tablasCambiadas.length > 0) {
            ((ObjectNode) raiz).setAll((ObjectNode) JSON.readTree(tablasCambiadas));
        }
        // Top-level lists are the tables; anything else (the file's "leeme" note) is left out.
        for (Iterator<Map.Entry<String, JsonNode>> it = raiz.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getValue().isArray()) {
                List<ObjectNode> filas = new ArrayList<>();
                for (JsonNode fila : e.getValue()) {
                    filas.add((ObjectNode) fechasDeSemilla(fila));
                }
                tablas.put(e.getKey(), filas);
            }
        }
    }

    // ---------------------------------------------------------------- tables

    List<ObjectNode> tabla(String nombre) {
        return tablas.computeIfAbsent(nombre, k -> new ArrayList<>());
    }

    List<ObjectNode> filtrar(String nombre, Predicate<ObjectNode> condicion) {
        return tabla(nombre).stream().filter(condicion).collect(Collectors.toList());
    }

    ObjectNode buscar(String nombre, int codigo) {
        for (ObjectNode fila : tabla(nombre)) {
            if (fila.path("codigo").asInt() == codigo) {
                return fila;
            }
        }
        return null;
    }

    /** The record, or a refusal naming what was not found. */
    ObjectNode exigir(String nombre, int codigo, String queEs) {
        ObjectNode fila = buscar(nombre, codigo);
        if (fila == null) {
            throw new Rechazo(404, "No existe " + queEs + " con codigo " + codigo);
        }
        return fila;
    }

    /** Adds the record with the next free codigo of its table and stamps logFecha. */
    ObjectNode agregar(String nombre, ObjectNode fila) {
        int maximo = 0;
        for (ObjectNode otra : tabla(nombre)) {
            maximo = Math.max(maximo, otra.path("codigo").asInt());
        }
        fila.put("codigo", maximo + 1);
        fila.put("logFecha", fecha(System.currentTimeMillis()));
        tabla(nombre).add(fila);
        return fila;
    }

    static List<Integer> enteros(JsonNode lista) {
        List<Integer> valores = new ArrayList<>();
        for (JsonNode v : lista) {
            valores.add(v.asInt());
        }
        return valores;
    }

    static ObjectNode copia(JsonNode fila, String... campos) {
        ObjectNode salida = JSON.createObjectNode();
        for (String campo : campos) {
            salida.set(campo, fila == null ? null : fila.get(campo));
        }
        return salida;
    }

    // ---------------------------------------------------------------- dates

    static String fecha(long ms) {
        return "/Date(" + ms + ")/";
    }

    /** Milliseconds of a "/Date(ms)/" text or a number, or Long.MIN_VALUE when there is none. */
    static long ms(JsonNode valor) {
        if (valor == null || valor.isNull() || valor.isMissingNode()) {
            return Long.MIN_VALUE;
        }
        if (valor.isNumber()) {
            return valor.asLong();
        }
        Matcher m = FECHA_NET.matcher(valor.asText());
        return m.matches() ? Long.parseLong(m.group(1)) : Long.MIN_VALUE;
    }

    static LocalDateTime local(long ms) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), ZONA);
    }

    static long ms(LocalDateTime fechaHora) {
        return fechaHora.atZone(ZONA).toInstant().toEpochMilli();
    }

    static String formatear(long ms, String patron) {
        return local(ms).format(DateTimeFormatter.ofPattern(patron));
    }

    /** Turns the readable dates of the seed file into "/Date(ms)/", in every record and nested object. */
    private static JsonNode fechasDeSemilla(JsonNode nodo) {
        if (nodo.isObject()) {
            ObjectNode objeto = (ObjectNode) nodo;
            List<String> campos = new ArrayList<>();
            objeto.fieldNames().forEachRemaining(campos::add);
            for (String campo : campos) {
                objeto.set(campo, fechasDeSemilla(objeto.get(campo)));
            }
        } else if (nodo.isArray()) {
            for (int i = 0; i < nodo.size(); i++) {
                ((ArrayNode) nodo).set(i, fechasDeSemilla(nodo.get(i)));
            }
        } else if (nodo.isTextual()) {
            LocalDateTime fechaHora = fechaDeSemilla(nodo.asText());
            if (fechaHora != null) {
                return new TextNode(fecha(ms(fechaHora)));
            }
        }
        return nodo;
    }

    static LocalDateTime fechaDeSemilla(String texto) {
        Matcher m = FECHA_ABSOLUTA.matcher(texto);
        if (m.matches()) {
            LocalTime hora = m.group(2) != null ? LocalTime.parse(m.group(2)) : LocalTime.MIDNIGHT;
            return LocalDate.parse(m.group(1)).atTime(hora);
        }
        m = FECHA_RELATIVA.matcher(texto);
        if (!m.matches()) {
            return null;
        }
        int desplazamiento = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
        LocalDate dia = LocalDate.now(ZONA);
        if (m.group(1).equals("hoy")) {
            dia = dia.plusDays(desplazamiento);
        } else {
            int indice = java.util.Arrays.asList(DIAS).indexOf(m.group(1));
            dia = dia.with(TemporalAdjusters.next(DayOfWeek.of(indice + 1))).plusWeeks(desplazamiento);
        }
        return dia.atTime(m.group(3) != null ? LocalTime.parse(m.group(3)) : LocalTime.MIDNIGHT);
    }

    /**
     * Rewrites an entity sent by the app in the stored form: each Jackson pair "xxx" (UTC minute
     * text) / "dateXxx" (milliseconds) becomes "xxx": "/Date(ms)/".
     */
    static ObjectNode normalizarEntrada(ObjectNode objeto) {
        List<String> campos = new ArrayList<>();
        objeto.fieldNames().forEachRemaining(campos::add);
        for (String campo : campos) {
            JsonNode valor = objeto.get(campo);
            if (valor.isObject()) {
                normalizarEntrada((ObjectNode) valor);
            } else if (valor.isArray()) {
                for (JsonNode elemento : valor) {
                    if (elemento.isObject()) {
                        normalizarEntrada((ObjectNode) elemento);
                    }
                }
            }
            if (campo.startsWith("date") && campo.length() > 4 && Character.isUpperCase(campo.charAt(4))) {
                String nombre = Character.toLowerCase(campo.charAt(4)) + campo.substring(5);
                objeto.remove(campo);
                objeto.put(nombre, valor.isNumber() ? fecha(valor.asLong()) : null);
            }
        }
        for (String campo : campos) {
            JsonNode valor = objeto.get(campo);
            if (valor != null && valor.isTextual() && valor.asText().matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}[+-]\\d{4}")) {
                long m = OffsetDateTime.parse(valor.asText(), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmZ")).toInstant().toEpochMilli();
                objeto.put(campo, fecha(m));
            }
        }
        return objeto;
    }

    // ---------------------------------------------------------------- names

    /**
     * Parameter and method names without accents or other non-ASCII letters, so "contraseña" is
     * found whatever charset the client encoded it in.
     */
    static String clave(String nombre) {
        return nombre == null ? "" : nombre.replaceAll("[^A-Za-z0-9]", "");
    }

    /** A refusal: the HTTP status and the message the client shows (a SOAP fault for SOAP calls). */
    static class Rechazo extends RuntimeException {
        final int estado;

        Rechazo(int estado, String mensaje) {
            super(mensaje);
            this.estado = estado;
        }
    }
}
