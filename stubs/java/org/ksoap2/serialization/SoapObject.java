/*
 * Stand-in for org.ksoap2.serialization.SoapObject of the ksoap2 SOAP client (not served here).
 * Written from utils.WebServiceUtils.llamarWS: the request (namespace, operation name and its
 * properties) and a structured result read from a reply, whose toString gives its content.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

    private String namespace;
    private String name;
    private ArrayList<String> nombres = new ArrayList<String>();
    private ArrayList<Object> valores = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String nombre, Object valor) {
        nombres.add(nombre);
        valores.add(valor);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return nombres.size();
    }

    public String getPropertyName(int i) {
        return nombres.get(i);
    }

    public Object getProperty(int i) {
        return valores.get(i);
    }

    /** The properties as {nombre=valor, ...}; nested objects the same way. */
    @Override
    public String toString() {
        StringBuilder texto = new StringBuilder("{");
        for (int i = 0; i < nombres.size(); i++) {
            if (i > 0) {
                texto.append(", ");
            }
            texto.append(nombres.get(i)).append('=').append(valores.get(i));
        }
        return texto.append('}').toString();
    }
}
