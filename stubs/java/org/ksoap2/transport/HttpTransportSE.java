/*
 * Stand-in for org.ksoap2.transport.HttpTransportSE of the ksoap2 SOAP client (not served here).
 * Written from utils.WebServiceUtils.llamarWS: POSTs the envelope as text/xml with its SOAPAction
 * to the URL and lets the envelope read the reply (a soap:Fault becomes an exception carrying its
 * faultstring).
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    private String url;
    private int timeout;
    private HttpURLConnection conexion;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream pedido = new ByteArrayOutputStream();
        KXmlSerializer serializador = new KXmlSerializer();
        serializador.setOutput(pedido, "UTF-8");
        envelope.escribir(serializador);
        serializador.flush();

        conexion = (HttpURLConnection) new URL(url).openConnection();
        conexion.setConnectTimeout(timeout);
        conexion.setReadTimeout(timeout);
        conexion.setRequestMethod("POST");
        conexion.setDoOutput(true);
        conexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // This stub wraps the action in double quotes, while ksoap2 sends the SOAPAction text as
        // it is given.
        conexion.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        conexion.setFixedLengthStreamingMode(pedido.size());
        OutputStream salida = conexion.getOutputStream();
        salida.write(pedido.toByteArray());
        salida.close();

        int codigo = conexion.getResponseCode();
        InputStream entrada = codigo >= 400 ? conexion.getErrorStream() : conexion.getInputStream();
        if (entrada == null) {
            throw new IOException("HTTP " + codigo);
        }
        try {
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(entrada, null);
            envelope.leer(parser);
        } catch (XmlPullParserException e) {
            if (codigo >= 400) {
                throw new IOException("HTTP " + codigo, e);
            }
            throw e;
        } finally {
            entrada.close();
        }
        if (codigo >= 400) {
            throw new IOException("HTTP " + codigo);
        }
    }

    /** The connection of the last call. */
    public HttpURLConnection getServiceConnection() {
        // This stub returns the HttpURLConnection of the last call, or null before any call, while
        // ksoap2 returns a new ServiceConnection made for the URL.
        return conexion;
    }
}
