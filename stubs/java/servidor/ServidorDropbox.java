/*
 * Stand-in for Dropbox (API v2) as dropboxmanager.DropboxApi reaches it through the Dropbox SDK:
 * the upload on the content host (POST /2/files/upload) and the shared link on the api host
 * (POST /2/sharing/create_shared_link_with_settings), plus the shared links themselves
 * (GET /s/{clave}/{nombre}?dl=1 gives the stored bytes back). Files are kept in memory.
 * Written from the calls in dropboxmanager/DropboxApi and the requests seen on the wire.
 * DropboxApi is pointed at it with -Dmisturnos.urlDropbox=http://127.0.0.1:PUERTO.
 */
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ServidorDropbox {

    /** Token accepted by the server that iniciarParaPruebas starts. */
    public static final String TOKEN_PRUEBAS = "token-pruebas-dropbox";

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom AZAR = new SecureRandom();

    /** One stored file. */
    private static class ArchivoDropbox {
        String id, ruta, rev, clienteModificado, servidorModificado, claveEnlace;
        byte[] contenido;

        String nombre() {
            return ruta.substring(ruta.lastIndexOf('/') + 1);
        }
    }

    private final HttpServer servidor;
    private final String token;
    /** Files by lower-case path (Dropbox paths ignore case). */
    private final Map<String, ArchivoDropbox> archivos = new HashMap<>();
    /** Files by the key of their shared link. */
    private final Map<String, ArchivoDropbox> enlaces = new HashMap<>();
    private long revision;

    public ServidorDropbox(int puerto, String token) throws IOException {
        this.token = token;
        servidor = Http.iniciar(puerto, this::atender, getClass().getSimpleName());
    }

    /** Starts one server per JVM, with TOKEN_PRUEBAS, where misturnos.urlDropbox points (see Http.iniciarParaPruebas). */
    public static void iniciarParaPruebas() throws IOException {
        Http.iniciarParaPruebas("misturnos.urlDropbox", 0, "", puerto -> new ServidorDropbox(puerto, TOKEN_PRUEBAS).servidor);
    }

    /** Runs the server alone: args puerto (default 8091) and token (default TOKEN_PRUEBAS). */
    public static void main(String[] args) throws IOException {
        String url = Http.iniciarSolo(args, 8091, puerto -> new ServidorDropbox(puerto, args.length > 1 ? args[1] : TOKEN_PRUEBAS).servidor);
        System.out.println("Dropbox de reemplazo en " + url + " (-Dmisturnos.urlDropbox=" + url + ")");
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && ruta.startsWith("/s/")) {
                descargar(ex, ruta);
            } else if (!"POST".equals(ex.getRequestMethod())) {
                Http.responder(ex, 405, "text/plain", "Metodo no admitido".getBytes(StandardCharsets.UTF_8));
            } else if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                responderError(ex, 401, "invalid_access_token/", JSON.createObjectNode().put(".tag", "invalid_access_token"));
            } else if (ruta.equals("/2/files/upload")) {
                subir(ex);
            } else if (ruta.equals("/2/sharing/create_shared_link_with_settings")) {
                crearEnlace(ex);
            } else {
                Http.responder(ex, 404, "text/plain", ("Ruta desconocida: " + ruta).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Http.responder(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Mode "add" keeps an existing file: the same bytes give its metadata back, other bytes a conflict. */
    private synchronized void subir(HttpExchange ex) throws IOException {
        String argumento = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
        if (argumento == null) {
            Http.responder(ex, 400, "text/plain", "Falta Dropbox-API-Arg".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonNode arg = JSON.readTree(argumento);
        byte[] contenido = ex.getRequestBody().readAllBytes();
        String ruta = arg.path("path").asText();
        JsonNode modo = arg.path("mode");
        String tipoModo = modo.isObject() ? modo.path(".tag").asText() : modo.asText("add");
        if (!ruta.startsWith("/") || ruta.endsWith("/")) {
            responderError(ex, 409, "path/malformed_path/", errorEscritura(JSON.createObjectNode().put(".tag", "malformed_path")));
            return;
        }
        ArchivoDropbox archivo = archivos.get(ruta.toLowerCase());
        // Any mode other than "overwrite", "update" included, is handled here as "add", and the
        // autorename and strict_conflict arguments are never read. Real Dropbox checks the given
        // rev for "update", and with autorename true it stores the file under a new name instead
        // of answering a conflict.
        if (archivo != null && !"overwrite".equals(tipoModo) && !Arrays.equals(archivo.contenido, contenido)) {
            ObjectNode conflicto = JSON.createObjectNode().put(".tag", "conflict");
            conflicto.putObject("conflict").put(".tag", "file");
            responderError(ex, 409, "path/conflict/file/", errorEscritura(conflicto));
            return;
        }
        if (archivo == null || !Arrays.equals(archivo.contenido, contenido)) {
            if (archivo == null) {
                archivo = new ArchivoDropbox();
                archivo.id = "id:" + aleatorio(11);
                archivo.ruta = ruta;
                archivos.put(ruta.toLowerCase(), archivo);
            }
            Instant ahora = Instant.now().truncatedTo(ChronoUnit.SECONDS);
            archivo.contenido = contenido;
            archivo.rev = String.format("%015x", ++revision);
            archivo.servidorModificado = FECHA.format(ahora);
            archivo.clienteModificado = arg.hasNonNull("client_modified") ? FECHA.format(Instant.parse(arg.get("client_modified").asText())) : archivo.servidorModificado;
        }
        responderJson(ex, 200, metadatos(archivo, JSON.createObjectNode()));
    }

    private ObjectNode errorEscritura(ObjectNode motivo) {
        ObjectNode error = JSON.createObjectNode().put(".tag", "path");
        error.set("reason", motivo);
        error.put("upload_session_id", aleatorio(16));
        return error;
    }

    /** A second link for the same file answers shared_link_already_exists with the first one. */
    private synchronized void crearEnlace(HttpExchange ex) throws IOException {
        // Only "path" is read from the body, so any requested settings (visibility, expiry and so
        // on) are ignored. The permissions sent back are always the fixed set built in
        // metadatosEnlace, whereas real Dropbox applies the settings it is given.
        JsonNode cuerpo = JSON.readTree(ex.getRequestBody().readAllBytes());
        ArchivoDropbox archivo = archivos.get(cuerpo.path("path").asText().toLowerCase());
        if (archivo == null) {
            ObjectNode error = JSON.createObjectNode().put(".tag", "path");
            error.putObject("path").put(".tag", "not_found");
            responderError(ex, 409, "path/not_found/", error);
            return;
        }
        if (archivo.claveEnlace != null) {
            ObjectNode error = JSON.createObjectNode().put(".tag", "shared_link_already_exists");
            ObjectNode existente = error.putObject("shared_link_already_exists").put(".tag", "metadata");
            existente.set("metadata", metadatosEnlace(ex, archivo));
            responderError(ex, 409, "shared_link_already_exists/metadata/", error);
            return;
        }
        archivo.claveEnlace = aleatorio(15);
        enlaces.put(archivo.claveEnlace, archivo);
        responderJson(ex, 200, metadatosEnlace(ex, archivo));
    }

    private ObjectNode metadatos(ArchivoDropbox archivo, ObjectNode o) {
        o.put("name", archivo.nombre());
        o.put("id", archivo.id);
        o.put("client_modified", archivo.clienteModificado);
        o.put("server_modified", archivo.servidorModificado);
        o.put("rev", archivo.rev);
        o.put("size", archivo.contenido.length);
        o.put("path_lower", archivo.ruta.toLowerCase());
        o.put("path_display", archivo.ruta);
        o.put("is_downloadable", true);
        return o;
    }

    /** The link is on this server, as Dropbox's are on its own web host. */
    private ObjectNode metadatosEnlace(HttpExchange ex, ArchivoDropbox archivo) {
        ObjectNode o = JSON.createObjectNode().put(".tag", "file");
        String host = ex.getRequestHeaders().getFirst("Host");
        o.put("url", (host != null ? "http://" + host : Http.urlBase(servidor)) + "/s/" + archivo.claveEnlace + "/"
                + URLEncoder.encode(archivo.nombre(), StandardCharsets.UTF_8).replace("+", "%20") + "?dl=0");
        metadatos(archivo, o).remove(Arrays.asList("path_display", "is_downloadable"));
        ObjectNode permisos = o.putObject("link_permissions");
        permisos.put("can_revoke", true);
        permisos.putArray("visibility_policies");
        permisos.put("can_set_expiry", false);
        permisos.put("can_remove_expiry", false);
        permisos.put("allow_download", true);
        permisos.put("can_allow_download", true);
        permisos.put("can_disallow_download", false);
        permisos.put("allow_comments", true);
        permisos.put("team_restricts_comments", false);
        return o;
    }

    /** dl=1 gives the bytes; otherwise a small page that links to them. */
    private synchronized void descargar(HttpExchange ex, String ruta) throws IOException {
        String[] partes = ruta.split("/");
        ArchivoDropbox archivo = partes.length >= 3 ? enlaces.get(partes[2]) : null;
        if (archivo == null) {
            Http.responder(ex, 404, "text/html", "<html><body>Enlace inexistente</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String consulta = ex.getRequestURI().getRawQuery();
        // Only dl=1 returns the bytes here. Real Dropbox links also take raw=1 to serve the file
        // directly.
        if (consulta != null && Arrays.asList(consulta.split("&")).contains("dl=1")) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + archivo.nombre() + "\"");
            Http.responder(ex, 200, "application/octet-stream", archivo.contenido);
        } else {
            String nombre = URLDecoder.decode(partes.length > 3 ? partes[3] : archivo.nombre(), StandardCharsets.UTF_8);
            Http.responder(ex, 200, "text/html", ("<html><body><a href=\"?dl=1\">" + nombre + "</a> (" + archivo.contenido.length
                    + " bytes)</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void responderError(HttpExchange ex, int estado, String resumen, ObjectNode error) throws IOException {
        ObjectNode o = JSON.createObjectNode().put("error_summary", resumen);
        o.set("error", error);
        responderJson(ex, estado, o);
    }

    private void responderJson(HttpExchange ex, int estado, JsonNode cuerpo) throws IOException {
        Http.responder(ex, estado, "application/json", JSON.writeValueAsBytes(cuerpo));
    }

    private static String aleatorio(int largo) {
        StringBuilder s = new StringBuilder();
        while (s.length() < largo) {
            s.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(AZAR.nextInt(36)));
        }
        return s.toString();
    }
}
