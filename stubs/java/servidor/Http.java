/*
 * Part of the stand-ins for outside servers (Dropbox, Google Drive): what their small HTTP servers on
 * 127.0.0.1 share.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

class Http {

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

    static void responder(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream salida = ex.getResponseBody()) {
            salida.write(cuerpo);
        }
    }
}
