/*
 * Stand-in for the backend the app talks to, which cannot be had here: the turnero JSON web
 * services (…/WebServiceMisTurnosMovil/WSxxx//metodo), the SOAP mail and SMS outboxes
 * (WSEmailBuzonDeSalida.asmx, WSMensajeBuzonDeSalida.asmx) and the ad service (WSPublicidad.asmx).
 * A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) whose state lives in memory,
 * loaded at start from a JSON data file; the work is done by Servicios on the tables of Datos.
 * Also serves the outbox page (/buzon), the seed files, the ads' images and each table (/tablas/nombre); POST /reiniciar reloads
 * the data file (a JSON body of tables replaces those of the file for that run).
 *
 * Start: mvn -q exec:java -Dexec.mainClass=servidor.ServidorBackend -Dexec.args="8089 stubs/datos/backend.json"
 */
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import servidor.Datos.Rechazo;

public class ServidorBackend {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final File archivoDatos;
    private Servicios servicios;

    private ServidorBackend(File archivoDatos) throws IOException {
        this.archivoDatos = archivoDatos;
        this.servicios = new Servicios(new Datos(archivoDatos));
    }

    /** Arguments: port (8089) and data file (stubs/datos/backend.json). */
    public static void main(String[] args) throws Exception {
        String archivo = args.length > 1 ? args[1] : "stubs/datos/backend.json";
        String url = Http.iniciarSolo(args, 8089, puerto -> iniciar(puerto, archivo));
        System.out.println("Backend en " + url + "/ con los datos de " + archivo + "; buzon de salida: " + url + "/buzon");
    }

    private static HttpServer iniciar(int puerto, String archivoDatos) throws IOException {
        return Http.iniciar(puerto, new ServidorBackend(new File(archivoDatos))::atender, "backend-" + puerto);
    }

    /**
     * For tests: starts it once (see Http.iniciarParaPruebas) with the seed data on the port of the
     * turnero base given in the system property misturnos.urlConexionWSTurnero (8089 without it).
     */
    public static void iniciarSegunPropiedades() throws IOException {
        Http.iniciarParaPruebas("misturnos.urlConexionWSTurnero", 8089, "/WebServices/WebServiceMisTurnosMovil/",
                puerto -> iniciar(puerto, "stubs/datos/backend.json"));
    }

    // ---------------------------------------------------------------- requests

    private void atender(HttpExchange ex) throws IOException {
        byte[] pedido = leer(ex.getRequestBody());
        String cruda = ex.getRequestURI().getRawPath();
        if (!cruda.chars().allMatch(c -> c < 128)) {
            // Raw UTF-8 bytes of a method name with "ñ", read as Latin-1.
            cruda = new String(cruda.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        String ruta = URLDecoder.decode(cruda, StandardCharsets.UTF_8);
        List<String> partes = new ArrayList<>();
        for (String parte : ruta.split("/")) {
            if (!parte.isEmpty()) {
                partes.add(parte);
            }
        }
        String ultima = partes.isEmpty() ? "" : partes.get(partes.size() - 1);
        boolean soap = ultima.toLowerCase().endsWith(".asmx") && "POST".equals(ex.getRequestMethod());
        String operacion = null;
        int estado = 200;
        String tipo = "text/plain; charset=utf-8";
        byte[] respuesta;
        try {
            synchronized (this) {
                if (partes.size() == 1 && ultima.equals("reiniciar") && "POST".equals(ex.getRequestMethod())) {
                    // Back to the data file's state (tests start from it).
                    servicios = new Servicios(new Datos(archivoDatos, pedido));
                }
                servicios.urlBase = "http://" + ex.getRequestHeaders().getFirst("Host");
                if (partes.size() == 1 && ultima.equals("reiniciar")) {
                    respuesta = "true".getBytes(StandardCharsets.UTF_8);
                } else if ("GET".equals(ex.getRequestMethod())) {
                    Object[] pagina = pagina(partes);
                    tipo = (String) pagina[0];
                    respuesta = (byte[]) pagina[1];
                } else if (soap) {
                    Element elemento = operacionSoap(pedido);
                    operacion = elemento.getLocalName();
                    Object resultado = servicios.atender(ultima, operacion, parametrosSoap(elemento));
                    tipo = "text/xml; charset=utf-8";
                    respuesta = sobreSoap("<" + operacion + "Response xmlns=\"http://tempuri.org/\"><" + operacion + "Result>"
                            + xml(texto(resultado)) + "</" + operacion + "Result></" + operacion + "Response>");
                } else if (partes.size() >= 2) {
                    operacion = partes.get(partes.size() - 2) + "/" + ultima;
                    Object resultado = servicios.atender(partes.get(partes.size() - 2), ultima, parametrosJson(pedido));
                    if (resultado instanceof JsonNode) {
                        tipo = "application/json; charset=utf-8";
                    }
                    respuesta = texto(resultado).getBytes(StandardCharsets.UTF_8);
                } else {
                    throw new Rechazo(404, "Ruta inexistente: " + ruta);
                }
            }
        } catch (Rechazo r) {
            estado = r.estado;
            respuesta = String.valueOf(r.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            estado = 500;
            respuesta = ("Error interno: " + e).getBytes(StandardCharsets.UTF_8);
        }
        String registro = estado != 200 ? " " + new String(respuesta, StandardCharsets.UTF_8) : "";
        if (soap && estado != 200) {
            tipo = "text/xml; charset=utf-8";
            respuesta = sobreSoap("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Server was unable to process request. ---&gt; "
                    + xml(new String(respuesta, StandardCharsets.UTF_8)) + "</faultstring><detail /></soap:Fault>");
            estado = 500;
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + (operacion != null ? operacion : ruta) + " -> " + estado + registro);
        Http.responder(ex, estado, tipo, respuesta);
    }

    private static byte[] leer(InputStream entrada) throws IOException {
        try (InputStream in = entrada) {
            return in.readAllBytes();
        }
    }

    /** The body in UTF-8, or in Latin-1 when it is not valid UTF-8 (the client writes the platform charset). */
    private static String decodificar(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    private static Parametros parametrosJson(byte[] pedido) throws IOException {
        String cuerpo = decodificar(pedido).trim();
        JsonNode json = cuerpo.isEmpty() ? Datos.JSON.createObjectNode() : Datos.JSON.readTree(cuerpo);
        if (!json.isObject()) {
            throw new Rechazo(400, "El cuerpo debe ser un objeto JSON de parametros");
        }
        return new Parametros((ObjectNode) json);
    }

    private static Element operacionSoap(byte[] pedido) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        fabrica.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document documento = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(pedido));
        Node cuerpo = documento.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
        for (Node n = cuerpo == null ? null : cuerpo.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new Rechazo(400, "Sobre SOAP sin operacion");
    }

    private static Parametros parametrosSoap(Element operacion) {
        ObjectNode valores = Datos.JSON.createObjectNode();
        for (Node n = operacion.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                valores.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent());
            }
        }
        return new Parametros(valores);
    }

    private static byte[] sobreSoap(String cuerpo) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>" + cuerpo
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String xml(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Lists and objects go out as raw JSON; numbers, booleans and text (HTML) as plain text. */
    private static String texto(Object resultado) throws IOException {
        if (resultado instanceof JsonNode) {
            return Datos.JSON.writeValueAsString(resultado);
        }
        return String.valueOf(resultado);
    }

    // ---------------------------------------------------------------- pages

    /** GET: the outbox page, a seed file, an ad's page or image. Returns {content type, bytes}. */
    private Object[] pagina(List<String> partes) throws IOException {
        String html = "text/html; charset=utf-8";
        if (partes.isEmpty() || partes.get(0).equalsIgnoreCase("buzon")) {
            StringBuilder s = new StringBuilder("<html><head><meta charset='utf-8'><title>Buzon de salida</title></head><body style='font-family:sans-serif'>"
                    + "<h2>Buzon de salida (mails y SMS)</h2><table border='1' cellpadding='4' style='border-collapse:collapse'>"
                    + "<tr><th>#</th><th>Fecha</th><th>Tipo</th><th>Para</th><th>Asunto</th><th>Texto</th></tr>");
            List<ObjectNode> mensajes = new ArrayList<>(servicios.buzon());
            java.util.Collections.reverse(mensajes);
            for (ObjectNode m : mensajes) {
                s.append("<tr><td>").append(m.path("codigo").asInt()).append("</td><td>")
                        .append(Datos.formatear(Datos.ms(m.get("fecha")), "dd/MM/yyyy HH:mm:ss")).append("</td><td>")
                        .append(Servicios.html(m.path("tipo").asText())).append("</td><td>").append(Servicios.html(m.path("para").asText()))
                        .append("</td><td>").append(Servicios.html(m.path("asunto").asText(""))).append("</td><td>")
                        .append(Servicios.html(m.path("texto").asText()).replace("\n", "<br>")).append("</td></tr>");
            }
            return new Object[]{html, s.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8)};
        }
        if (partes.size() == 2 && partes.get(0).equalsIgnoreCase("tablas")) {
            // A table as JSON, for tests that check what a call left on the server.
            return new Object[]{"application/json; charset=utf-8", Datos.JSON.writeValueAsBytes(servicios.tabla(partes.get(1)))};
        }
        String seccion = partes.size() >= 2 ? partes.get(partes.size() - 2) : "";
        int codigo;
        try {
            codigo = Integer.parseInt(partes.get(partes.size() - 1));
        } catch (NumberFormatException e) {
            throw new Rechazo(404, "Pagina inexistente");
        }
        if (seccion.equalsIgnoreCase("Archivos") && servicios.contenidoArchivo(codigo) != null) {
            String[] archivo = servicios.contenidoArchivo(codigo);
            return new Object[]{archivo[0] + "; charset=utf-8", archivo[1].getBytes(StandardCharsets.UTF_8)};
        }
        ObjectNode ad = servicios.publicidad(codigo);
        if (ad != null && seccion.equalsIgnoreCase("anuncio")) {
            return new Object[]{html, ("<html><head><meta charset='utf-8'></head><body style='font-family:sans-serif'><h2>" + Servicios.html(ad.path("titulo").asText())
                    + "</h2><p>" + Servicios.html(ad.path("texto").asText()) + "</p></body></html>").getBytes(StandardCharsets.UTF_8)};
        }
        if (ad != null && seccion.equalsIgnoreCase("imagen")) {
            BufferedImage imagen = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = imagen.createGraphics();
            Color color = Color.decode(ad.path("color").asText("#1E88E5"));
            g.setColor(color);
            g.fillRect(0, 0, 320, 50);
            g.setColor(color.brighter());
            g.fillRect(10, 10, 60, 30);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(imagen, "png", png);
            return new Object[]{"image/png", png.toByteArray()};
        }
        throw new Rechazo(404, "Pagina inexistente");
    }

    // ---------------------------------------------------------------- parameters

    /** The parameters of a call, found by name without its accents (see Datos.clave). */
    static class Parametros {
        private final Map<String, JsonNode> valores = new HashMap<>();

        Parametros(ObjectNode cuerpo) {
            for (Iterator<Map.Entry<String, JsonNode>> it = cuerpo.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                valores.put(Datos.clave(e.getKey()), e.getValue());
            }
        }

        private JsonNode valor(String nombre) {
            JsonNode v = valores.get(Datos.clave(nombre));
            return v == null || v.isNull() ? null : v;
        }

        boolean tiene(String nombre) {
            return valor(nombre) != null;
        }

        String txt(String nombre) {
            JsonNode v = valor(nombre);
            return v == null ? null : v.asText();
        }

        int ent(String nombre, int porDefecto) {
            return (int) lng(nombre, porDefecto);
        }

        long lng(String nombre, long porDefecto) {
            JsonNode v = valor(nombre);
            if (v == null) {
                return porDefecto;
            }
            if (v.isNumber()) {
                return v.asLong();
            }
            try {
                return Long.parseLong(v.asText().trim());
            } catch (NumberFormatException e) {
                throw new Rechazo(400, "El parametro " + nombre + " debe ser un numero: " + v.asText());
            }
        }

        double dbl(String nombre, double porDefecto) {
            JsonNode v = valor(nombre);
            try {
                return v == null ? porDefecto : v.isNumber() ? v.asDouble() : Double.parseDouble(v.asText().trim());
            } catch (NumberFormatException e) {
                throw new Rechazo(400, "El parametro " + nombre + " debe ser un numero: " + v.asText());
            }
        }

        boolean bool(String nombre) {
            JsonNode v = valor(nombre);
            return v != null && (v.isBoolean() ? v.asBoolean() : v.isNumber() ? v.asInt() != 0 : "true".equalsIgnoreCase(v.asText().trim()));
        }

        /** An entity sent as JSON text (or as an object), in the stored form of Datos.normalizarEntrada. */
        ObjectNode obj(String nombre) {
            JsonNode v = valor(nombre);
            try {
                JsonNode json = v == null ? null : v.isObject() ? v.deepCopy() : Datos.JSON.readTree(v.asText());
                if (json != null && json.isObject()) {
                    return Datos.normalizarEntrada((ObjectNode) json);
                }
            } catch (IOException e) {
                // falls through to the refusal
            }
            throw new Rechazo(400, "Falta el parametro " + nombre + " o no es un objeto JSON");
        }
    }
}
