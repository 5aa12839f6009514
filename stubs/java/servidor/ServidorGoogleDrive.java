/*
 * Stand-in for Google Drive (API v2) and its sign-in as drivemanager.GoogleDriveBasic and
 * GoogleDriveManager reach them through the Google client: the service-account token
 * (POST /token, a plain stand-in: any well-formed jwt-bearer request gets a token), the file
 * list by query, folder creation, delete, the resumable upload (POST, then PUT to the Location),
 * the "anyone" permission, the file metadata with its downloadUrl, and the public download link
 * (GET /uc?export=download&id=...). Request bodies may come gzip-compressed and chunked. Files are
 * kept in memory. Written from the calls in drivemanager/* and the requests seen on the wire.
 * The code is pointed at it with -Dmisturnos.urlGoogleDrive=http://127.0.0.1:PUERTO/.
 */
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

/**
 * Routes each request by path and method to handlers that share in-memory maps of files, bytes,
 * permissions, pending uploads and tokens, mostly under the object's lock. Every valid token sees
 * and changes the same files, whereas real Drive keeps each account's files apart.
 */
public class ServidorGoogleDrive {

    private static final String[] ROLES = {"owner", "organizer", "fileOrganizer", "writer", "commenter", "reader"};
    private static final String[] TIPOS_PERMISO = {"user", "group", "domain", "anyone"};

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom AZAR = new SecureRandom();

    /** A resumable upload between its POST and its last PUT. */
    private static class Subida {
        ObjectNode metadatos;
        long total = -1;
        ByteArrayOutputStream datos = new ByteArrayOutputStream();
    }

    /** Sent when the query cannot be read, as Drive answers 400 "Invalid query". */
    private static class Rechazo extends RuntimeException {
        final int estado;

        Rechazo(int estado, String mensaje) {
            super(mensaje);
            this.estado = estado;
        }
    }

    private final HttpServer servidor;
    /** Access tokens handed out, with their expiry in ms. */
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, ObjectNode> archivos = new LinkedHashMap<>();
    private final Map<String, byte[]> contenidos = new HashMap<>();
    private final Map<String, List<ObjectNode>> permisos = new HashMap<>();
    private final Map<String, Subida> subidas = new HashMap<>();

    public ServidorGoogleDrive(int puerto) throws IOException {
        servidor = Http.iniciar(puerto, this::atender, getClass().getSimpleName());
    }

    /**
     * Starts one server per JVM where misturnos.urlGoogleDrive points (see Http.iniciarParaPruebas;
     * read once, when the download URL constants load).
     */
    public static void iniciarParaPruebas() throws IOException {
        Http.iniciarParaPruebas("misturnos.urlGoogleDrive", 0, "/", puerto -> new ServidorGoogleDrive(puerto).servidor);
    }

    /** Runs the server alone: arg puerto (default 8092). */
    public static void main(String[] args) throws IOException {
        String url = Http.iniciarSolo(args, 8092, puerto -> new ServidorGoogleDrive(puerto).servidor);
        System.out.println("Google Drive de reemplazo en " + url + " (-Dmisturnos.urlGoogleDrive=" + url + "/)");
    }

    // ================================================================ dispatch

    private void atender(HttpExchange ex) throws IOException {
        try {
            String metodo = ex.getRequestMethod();
            String[] ruta = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            Map<String, String> consulta = consulta(ex.getRequestURI().getRawQuery());
            String camino = String.join("/", ruta);
            if (camino.equals("token") && metodo.equals("POST")) {
                darToken(ex);
            } else if (camino.equals("uc") && metodo.equals("GET")) {
                descargarPublico(ex, consulta.get("id"));
            } else if (!autorizado(ex)) {
                responderError(ex, new Rechazo(401, "Invalid Credentials"));
            } else if (camino.equals("drive/v2/files") && metodo.equals("GET")) {
                // The fields parameter is not read for lists, so each item comes back whole; real
                // Drive applies fields to files.list as well.
                listar(ex, consulta.get("q"));
            } else if (camino.equals("drive/v2/files") && metodo.equals("POST")) {
                responderArchivo(ex, crear(leerJson(ex), null, null), consulta.get("fields"));
            } else if (camino.equals("upload/drive/v2/files") && metodo.equals("POST")) {
                iniciarSubida(ex, consulta.get("uploadType"));
            } else if (camino.equals("upload/drive/v2/files") && metodo.equals("PUT")) {
                continuarSubida(ex, consulta.get("upload_id"), consulta.get("fields"));
            } else if (ruta.length == 4 && camino.startsWith("drive/v2/files/") && metodo.equals("GET")) {
                traer(ex, ruta[3], "media".equals(consulta.get("alt")), consulta.get("fields"));
            } else if (ruta.length == 4 && camino.startsWith("drive/v2/files/") && metodo.equals("DELETE")) {
                borrar(ex, ruta[3]);
            } else if (ruta.length == 5 && camino.startsWith("drive/v2/files/") && ruta[4].equals("permissions") && metodo.equals("POST")) {
                darPermiso(ex, ruta[3], leerJson(ex));
            } else {
                responderError(ex, new Rechazo(404, "Not Found: " + metodo + " /" + camino));
            }
        } catch (Rechazo r) {
            responderError(ex, r);
        } catch (Exception e) {
            e.printStackTrace();
            responderError(ex, new Rechazo(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // ================================================================ sign-in

    /** Hands out an access token for an hour to a jwt-bearer request with a JWT of three parts. */
    private synchronized void darToken(HttpExchange ex) throws IOException {
        Map<String, String> formulario = consulta(new String(leerCuerpo(ex), StandardCharsets.UTF_8));
        if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(formulario.get("grant_type"))
                || String.valueOf(formulario.get("assertion")).split("\\.").length != 3) {
            responderJson(ex, 400, JSON.createObjectNode().put("error", "invalid_grant").put("error_description", "Invalid JWT"));
            return;
        }
        String token = "ya29." + aleatorio(40);
        tokens.put(token, System.currentTimeMillis() + 3600_000L);
        responderJson(ex, 200, JSON.createObjectNode().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600));
    }

    private synchronized boolean autorizado(HttpExchange ex) {
        String cabecera = ex.getRequestHeaders().getFirst("Authorization");
        Long vence = cabecera != null && cabecera.startsWith("Bearer ") ? tokens.get(cabecera.substring(7)) : null;
        return vence != null && vence > System.currentTimeMillis();
    }

    // ================================================================ files

    private synchronized void listar(HttpExchange ex, String q) throws IOException {
        Predicate<ObjectNode> condicion = q == null ? a -> true : condicion(q);
        ArrayNode items = JSON.createArrayNode();
        // All matching files come back in one response with no nextPageToken, unlike real Drive,
        // which splits long lists into pages.
        for (ObjectNode archivo : archivos.values()) {
            if (condicion.test(archivo)) {
                items.add(vista(ex, archivo));
            }
        }
        ObjectNode lista = JSON.createObjectNode().put("kind", "drive#fileList");
        lista.set("items", items);
        responderJson(ex, 200, lista);
    }

    /** A new file or folder from the metadata sent; without parents it goes to the root. */
    private synchronized ObjectNode crear(JsonNode metadatos, String tipoSubida, byte[] contenido) {
        ArrayNode padres = JSON.createArrayNode();
        for (JsonNode padre : metadatos.path("parents")) {
            String id = padre.path("id").asText();
            if (!id.equals("root") && !archivos.containsKey(id)) {
                throw new Rechazo(404, "File not found: " + id);
            }
            padres.addObject().put("kind", "drive#parentReference").put("id", id).put("isRoot", id.equals("root"));
        }
        if (padres.isEmpty()) {
            padres.addObject().put("kind", "drive#parentReference").put("id", "root").put("isRoot", true);
        }
        String ahora = FECHA.format(Instant.now());
        ObjectNode archivo = JSON.createObjectNode().put("kind", "drive#file").put("id", aleatorio(28))
                .put("title", metadatos.path("title").asText("Untitled"))
                .put("mimeType", metadatos.path("mimeType").asText(tipoSubida != null ? tipoSubida : "application/octet-stream"))
                .put("createdDate", ahora).put("modifiedDate", ahora).put("shared", false);
        archivo.set("parents", padres);
        if (contenido != null) {
            archivo.put("fileSize", String.valueOf(contenido.length));
            contenidos.put(archivo.get("id").asText(), contenido);
        }
        archivos.put(archivo.get("id").asText(), archivo);
        return archivo;
    }

    private void iniciarSubida(HttpExchange ex, String tipoSubida) throws IOException {
        if (!"resumable".equals(tipoSubida)) {
            throw new Rechazo(400, "Unsupported uploadType: " + tipoSubida);
        }
        Subida subida = new Subida();
        subida.metadatos = (ObjectNode) leerJson(ex);
        String tipo = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
        if (tipo != null && !subida.metadatos.has("mimeType")) {
            subida.metadatos.put("mimeType", tipo);
        }
        String largo = ex.getRequestHeaders().getFirst("X-Upload-Content-Length");
        if (largo != null) {
            subida.total = Long.parseLong(largo);
        }
        String id = aleatorio(20);
        synchronized (this) {
            subidas.put(id, subida);
        }
        ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + "/upload/drive/v2/files?uploadType=resumable&upload_id=" + id);
        Http.responder(ex, 200, "text/plain", new byte[0]);
    }

    /** Each PUT carries "Content-Range: bytes a-b/total"; until the total is in, 308 with the Range received. */
    private synchronized void continuarSubida(HttpExchange ex, String idSubida, String campos) throws IOException {
        Subida subida = subidas.get(idSubida);
        if (subida == null) {
            throw new Rechazo(404, "Upload not found: " + idSubida);
        }
        byte[] bytes = leerCuerpo(ex);
        String rango = ex.getRequestHeaders().getFirst("Content-Range");
        if (rango != null && rango.matches("bytes (\\d+-\\d+|\\*)/(\\d+|\\*)")) {
            String[] partes = rango.substring(6).split("/");
            if (!partes[0].equals("*")) {
                int desde = Integer.parseInt(partes[0].split("-")[0]);
                byte[] previos = Arrays.copyOf(subida.datos.toByteArray(), Math.min(desde, subida.datos.size()));
                subida.datos.reset();
                subida.datos.write(previos);
                subida.datos.write(bytes);
            }
            if (!partes[1].equals("*")) {
                subida.total = Long.parseLong(partes[1]);
            }
        } else {
            subida.datos.write(bytes);
            subida.total = subida.datos.size();
        }
        if (subida.total < 0 || subida.datos.size() < subida.total) {
            if (subida.datos.size() > 0) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (subida.datos.size() - 1));
            }
            Http.responder(ex, 308, "text/plain", new byte[0]);
            return;
        }
        subidas.remove(idSubida);
        responderArchivo(ex, crear(subida.metadatos, subida.metadatos.path("mimeType").asText(null), subida.datos.toByteArray()), campos);
    }

    private synchronized void traer(HttpExchange ex, String id, boolean contenido, String campos) throws IOException {
        ObjectNode archivo = buscar(id);
        if (!contenido) {
            responderArchivo(ex, archivo, campos);
        } else if (!contenidos.containsKey(id)) {
            throw new Rechazo(403, "Only files with binary content can be downloaded");
        } else {
            Http.responder(ex, 200, archivo.path("mimeType").asText(), contenidos.get(id));
        }
    }

    /** Permanent delete; a folder takes its contents with it. */
    private synchronized void borrar(HttpExchange ex, String id) throws IOException {
        buscar(id);
        List<String> pendientes = new ArrayList<>(List.of(id));
        while (!pendientes.isEmpty()) {
            String actual = pendientes.remove(0);
            archivos.remove(actual);
            contenidos.remove(actual);
            permisos.remove(actual);
            for (ObjectNode hijo : archivos.values()) {
                if (tienePadre(hijo, actual)) {
                    pendientes.add(hijo.get("id").asText());
                }
            }
        }
        Http.responder(ex, 204, "text/plain", new byte[0]);
    }

    private synchronized void darPermiso(HttpExchange ex, String id, JsonNode cuerpo) throws IOException {
        ObjectNode archivo = buscar(id);
        String tipo = cuerpo.path("type").asText();
        String rol = cuerpo.path("role").asText();
        if (!Arrays.asList(TIPOS_PERMISO).contains(tipo) || !Arrays.asList(ROLES).contains(rol)) {
            throw new Rechazo(400, "Invalid permission: type=" + tipo + ", role=" + rol);
        }
        if (!tipo.equals("anyone") && !cuerpo.hasNonNull("value")) {
            throw new Rechazo(400, "Permission value field is required");
        }
        ObjectNode permiso = JSON.createObjectNode().put("kind", "drive#permission")
                .put("id", tipo.equals("anyone") ? "anyone" : aleatorio(20)).put("type", tipo).put("role", rol);
        if (cuerpo.hasNonNull("value")) {
            permiso.put("value", cuerpo.get("value").asText());
        }
        permisos.computeIfAbsent(id, k -> new ArrayList<>()).add(permiso);
        archivo.put("shared", true);
        responderJson(ex, 200, permiso);
    }

    /** The public download link serves only files someone made readable by anyone. */
    private synchronized void descargarPublico(HttpExchange ex, String id) throws IOException {
        boolean publico = id != null && permisos.getOrDefault(id, List.of()).stream().anyMatch(p -> p.path("type").asText().equals("anyone"));
        if (!publico || !contenidos.containsKey(id)) {
            Http.responder(ex, 404, "text/html", "<html><body>No se encontro el archivo</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + archivos.get(id).path("title").asText() + "\"");
        Http.responder(ex, 200, archivos.get(id).path("mimeType").asText(), contenidos.get(id));
    }

    private ObjectNode buscar(String id) {
        ObjectNode archivo = archivos.get(id);
        if (archivo == null) {
            throw new Rechazo(404, "File not found: " + id);
        }
        return archivo;
    }

    private static boolean tienePadre(JsonNode archivo, String idPadre) {
        for (JsonNode padre : archivo.path("parents")) {
            if (padre.path("id").asText().equals(idPadre)) {
                return true;
            }
        }
        return false;
    }

    /** The resource as sent: files with content get their downloadUrl on this server. */
    private ObjectNode vista(HttpExchange ex, ObjectNode archivo) {
        ObjectNode copia = archivo.deepCopy();
        if (contenidos.containsKey(archivo.get("id").asText())) {
            copia.put("downloadUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/drive/v2/files/" + archivo.get("id").asText() + "?alt=media");
        }
        return copia;
    }

    /** fields=a,b keeps only those top-level fields. */
    private void responderArchivo(HttpExchange ex, ObjectNode archivo, String campos) throws IOException {
        ObjectNode vista = vista(ex, archivo);
        if (campos != null && !campos.isEmpty()) {
            // Only top-level names are kept. Real Drive also takes nested selectors such as
            // parents(id); here such a selector matches no field, so that field is dropped.
            vista.retain(Arrays.asList(campos.split(",")));
        }
        responderJson(ex, 200, vista);
    }

    // ================================================================ query

    /** files.list q: mimeType='x', title='x' (= or !=) and 'id' in parents, joined by "and". */
    private static Predicate<ObjectNode> condicion(String q) {
        // Real Drive also accepts or, not, parentheses, contains and other fields such as trashed;
        // here any of these gives 400 Invalid query.
        Predicate<ObjectNode> resultado = a -> true;
        int[] pos = {0};
        while (true) {
            Predicate<ObjectNode> termino;
            saltarEspacios(q, pos);
            if (pos[0] < q.length() && q.charAt(pos[0]) == '\'') {
                String padre = leerTexto(q, pos);
                if (!leerPalabra(q, pos).equals("in") || !leerPalabra(q, pos).equals("parents")) {
                    throw new Rechazo(400, "Invalid query");
                }
                termino = a -> tienePadre(a, padre);
            } else {
                String campo = leerPalabra(q, pos);
                saltarEspacios(q, pos);
                boolean distinto = q.startsWith("!=", pos[0]);
                if (!distinto && !q.startsWith("=", pos[0])) {
                    throw new Rechazo(400, "Invalid query");
                }
                pos[0] += distinto ? 2 : 1;
                String valor = leerTexto(q, pos);
                if (!campo.equals("mimeType") && !campo.equals("title")) {
                    throw new Rechazo(400, "Invalid query");
                }
                termino = a -> a.path(campo).asText().equals(valor) != distinto;
            }
            resultado = resultado.and(termino);
            saltarEspacios(q, pos);
            if (pos[0] >= q.length()) {
                return resultado;
            }
            if (!leerPalabra(q, pos).equals("and")) {
                throw new Rechazo(400, "Invalid query");
            }
        }
    }

    private static void saltarEspacios(String q, int[] pos) {
        while (pos[0] < q.length() && Character.isWhitespace(q.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static String leerPalabra(String q, int[] pos) {
        saltarEspacios(q, pos);
        int inicio = pos[0];
        while (pos[0] < q.length() && Character.isLetter(q.charAt(pos[0]))) {
            pos[0]++;
        }
        return q.substring(inicio, pos[0]);
    }

    /** A value in single quotes, where \' is a quote and \\ a backslash. */
    private static String leerTexto(String q, int[] pos) {
        saltarEspacios(q, pos);
        if (pos[0] >= q.length() || q.charAt(pos[0]) != '\'') {
            throw new Rechazo(400, "Invalid query");
        }
        StringBuilder valor = new StringBuilder();
        for (pos[0]++; pos[0] < q.length(); pos[0]++) {
            char c = q.charAt(pos[0]);
            if (c == '\\' && pos[0] + 1 < q.length()) {
                valor.append(q.charAt(++pos[0]));
            } else if (c == '\'') {
                pos[0]++;
                return valor.toString();
            } else {
                valor.append(c);
            }
        }
        throw new Rechazo(400, "Invalid query");
    }

    // ================================================================ HTTP

    private static Map<String, String> consulta(String texto) {
        Map<String, String> valores = new HashMap<>();
        if (texto != null) {
            for (String par : texto.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    valores.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return valores;
    }

    /** The body, unzipped when it says Content-Encoding: gzip (chunked bodies are joined by the HTTP server). */
    private static byte[] leerCuerpo(HttpExchange ex) throws IOException {
        InputStream entrada = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            entrada = new GZIPInputStream(entrada);
        }
        return entrada.readAllBytes();
    }

    private static JsonNode leerJson(HttpExchange ex) throws IOException {
        byte[] cuerpo = leerCuerpo(ex);
        return cuerpo.length == 0 ? JSON.createObjectNode() : JSON.readTree(cuerpo);
    }

    private static void responderError(HttpExchange ex, Rechazo r) throws IOException {
        ObjectNode error = JSON.createObjectNode();
        ObjectNode detalle = error.putObject("error").put("code", r.estado).put("message", r.getMessage());
        // Every status other than 401 and 404, including 403 and 500, gets the reason badRequest
        // here, while real Drive reports a reason specific to each error.
        detalle.putArray("errors").addObject().put("domain", "global").put("reason", r.estado == 401 ? "authError" : r.estado == 404 ? "notFound" : "badRequest").put("message", r.getMessage());
        responderJson(ex, r.estado, error);
    }

    private static void responderJson(HttpExchange ex, int estado, JsonNode cuerpo) throws IOException {
        Http.responder(ex, estado, "application/json; charset=UTF-8", JSON.writeValueAsBytes(cuerpo));
    }

    private static String aleatorio(int largo) {
        StringBuilder s = new StringBuilder();
        while (s.length() < largo) {
            s.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(AZAR.nextInt(62)));
        }
        return s.toString();
    }
}
