/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2 SOAP client (not
 * served here). Written from utils.WebServiceUtils.llamarWS: writes the request SoapObject as the
 * body and reads the reply's result as a SoapPrimitive (text) or a SoapObject (child elements).
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * true: the properties go in the operation's namespace, as .NET services read them; false:
     * they go in no namespace.
     */
    public boolean dotNet;

    private SoapObject bodyOut;

    /** The result read by the last call: SoapPrimitive, SoapObject or null. */
    private Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        this.bodyOut = soapObject;
    }

    /** The first element inside the <XxxResponse> of the reply, or null when it has none or is nil. */
    public Object getResponse() {
        return bodyIn;
    }

    @Override
    protected void escribirCuerpo(XmlSerializer xml) throws IOException {
        if (bodyOut == null) {
            return;
        }
        String ns = bodyOut.getNamespace();
        xml.setPrefix(dotNet ? "" : "n0", ns);
        xml.startTag(ns, bodyOut.getName());
        String nsPropiedades = dotNet ? ns : "";
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            xml.startTag(nsPropiedades, bodyOut.getPropertyName(i));
            Object valor = bodyOut.getProperty(i);
            if (valor == null) {
                xml.attribute(XSI, "nil", "true");
            } else {
                xml.text(String.valueOf(valor));
            }
            xml.endTag(nsPropiedades, bodyOut.getPropertyName(i));
        }
        xml.endTag(ns, bodyOut.getName());
    }

    @Override
    protected void leerCuerpo(XmlPullParser xml) throws IOException, XmlPullParserException {
        bodyIn = null;
        // xml is on <XxxResponse>; its first child element is the result.
        if (xml != null && xml.nextTag() == XmlPullParser.START_TAG) {
            bodyIn = leerValor(xml);
        }
    }

    /** Reads the element whose start tag is current, leaving its end tag current. */
    private static Object leerValor(XmlPullParser xml) throws IOException, XmlPullParserException {
        String ns = xml.getNamespace();
        String nombre = xml.getName();
        boolean nulo = "true".equals(xml.getAttributeValue(XSI, "nil"));
        StringBuilder texto = new StringBuilder();
        SoapObject objeto = null;
        int evento = xml.next();
        while (evento != XmlPullParser.END_TAG) {
            if (evento == XmlPullParser.START_TAG) {
                if (objeto == null) {
                    objeto = new SoapObject(ns, nombre);
                }
                String hijo = xml.getName();
                objeto.addProperty(hijo, leerValor(xml));
            } else if (evento == XmlPullParser.TEXT || evento == XmlPullParser.ENTITY_REF
                    || evento == XmlPullParser.CDSECT) {
                texto.append(xml.getText());
            }
            evento = xml.next();
        }
        if (nulo) {
            return null;
        }
        return objeto != null ? objeto : new SoapPrimitive(ns, nombre, texto.toString());
    }
}
