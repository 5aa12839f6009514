/*
 * Part of the stand-ins for outside servers (the backend, Dropbox, Google Drive): what their small HTTP servers on
 * 127.0.0.1 share — the set-up, the start for tests and alone, the base URL and the answer.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

class Http {

    /** Starts a stand-in's server on the port given (0: a free one). */
    interface Arranque {
        HttpServer iniciar(int puerto) throws IOException;
    }

    /** The servers started for tests, by the system property that points the code at them. */
    private static final Map<String, HttpServer> EN_PRUEBAS = new HashMap<>();

    /** Starts a server on 127.0.0.1 (port 0: a free one) that hands every request to the handler, on daemon threads. */
    static HttpServer iniciar(int puerto, HttpHandler manejador, String nombre) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", manejador);
        servidor.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread hilo = new Thread(r, nombre);
            hilo.setDaemon(true);
            return hilo;
        }));
        servidor.start();
        return servidor;
    }

    /**
     * For tests: starts one server per JVM for the system property, on the port of the URL it holds, or on porDefecto
     * (0: a free one) whose base URL, followed by ruta, it then sets there. A port already taken means the server runs
     * from another class loader of this JVM (Robolectric loads the stand-ins again in its sandbox).
     */
    static synchronized void iniciarParaPruebas(String propiedad, int porDefecto, String ruta, Arranque arranque) throws IOException {
        if (EN_PRUEBAS.containsKey(propiedad)) {
            return;
        }
        String base = System.getProperty(propiedad);
        try {
            EN_PRUEBAS.put(propiedad, arranque.iniciar(base == null ? porDefecto : URI.create(base).getPort()));
        } catch (BindException e) {
            return;
        }
        if (base == null) {
            System.setProperty(propiedad, urlBase(EN_PRUEBAS.get(propiedad)) + ruta);
        }
    }

    /** Runs a server alone, on the port of the first argument (porDefecto without it); returns its base URL. */
    static String iniciarSolo(String[] args, int porDefecto, Arranque arranque) throws IOException {
        return urlBase(arranque.iniciar(args.length > 0 ? Integer.parseInt(args[0]) : porDefecto));
    }

    static String urlBase(HttpServer servidor) {
        return "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    static void responder(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream salida = ex.getResponseBody()) {
            salida.write(cuerpo);
        }
    }
}
