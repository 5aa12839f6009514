/*
 * Stand-in for org.ksoap2.SoapEnvelope of the ksoap2 SOAP client (not served here). Written from
 * its one caller, utils.WebServiceUtils.llamarWS: the SOAP version constant and the header
 * elements. The subclass writes the body and reads the reply.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version written. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public int version;

    /** Elements written, in order, inside soap:Header. */
    public Element[] headerOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Writes the whole soap:Envelope, with the header elements and the body. */
    public void escribir(XmlSerializer xml) throws IOException {
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", ENV);
        xml.setPrefix("xsi", XSI);
        xml.startTag(ENV, "Envelope");
        if (headerOut != null && headerOut.length > 0) {
            xml.startTag(ENV, "Header");
            for (int i = 0; i < headerOut.length; i++) {
                if (headerOut[i] != null) {
                    xml.setPrefix("", headerOut[i].getNamespace());
                    headerOut[i].write(xml);
                }
            }
            xml.endTag(ENV, "Header");
        }
        xml.startTag(ENV, "Body");
        escribirCuerpo(xml);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
    }

    /**
     * Reads a soap:Envelope up to the first element of soap:Body and hands it to leerCuerpo. A
     * soap:Fault becomes an IOException whose message is its faultstring.
     */
    public void leer(XmlPullParser xml) throws IOException, XmlPullParserException {
        xml.nextTag();
        xml.require(XmlPullParser.START_TAG, ENV, "Envelope");
        xml.nextTag();
        while (!(xml.getEventType() == XmlPullParser.START_TAG && "Body".equals(xml.getName()))) {
            if (xml.getEventType() == XmlPullParser.START_TAG) {
                saltarElemento(xml);
            }
            xml.nextTag();
        }
        if (xml.nextTag() != XmlPullParser.START_TAG) {
            leerCuerpo(null);
            return;
        }
        if ("Fault".equals(xml.getName())) {
            String faultstring = null;
            while (xml.nextTag() == XmlPullParser.START_TAG) {
                if ("faultstring".equals(xml.getName())) {
                    faultstring = xml.nextText();
                } else {
                    saltarElemento(xml);
                }
            }
            throw new IOException(faultstring);
        }
        leerCuerpo(xml);
    }

    /** Skips the element whose start tag is current, leaving its end tag current. */
    protected static void saltarElemento(XmlPullParser xml) throws IOException, XmlPullParserException {
        int nivel = 1;
        while (nivel > 0) {
            int evento = xml.next();
            if (evento == XmlPullParser.START_TAG) {
                nivel++;
            } else if (evento == XmlPullParser.END_TAG) {
                nivel--;
            }
        }
    }

    protected abstract void escribirCuerpo(XmlSerializer xml) throws IOException;

    /** Receives the parser on the start tag of the body's first element, or null for an empty body. */
    protected abstract void leerCuerpo(XmlPullParser xml) throws IOException, XmlPullParserException;
}
