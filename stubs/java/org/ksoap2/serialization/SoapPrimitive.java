/*
 * Stand-in for org.ksoap2.serialization.SoapPrimitive of the ksoap2 SOAP client (not served here).
 * A text result read from a SOAP reply; toString gives the text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private String namespace;
    private String name;
    private String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
