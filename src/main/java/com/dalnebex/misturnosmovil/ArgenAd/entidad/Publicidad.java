/*
 * Plain data holder for an ad: a numeric code, a redirect URL, the URL of the ad image and an
 * Android Bitmap to display. Fields are read and written only through getters and setters, with no
 * validation and no derived values.
 */
package com.dalnebex.misturnosmovil.ArgenAd.entidad;

import android.graphics.Bitmap;

public class Publicidad {

    private int codigo;
    private String urlRedireccion;
    private String urlImagenPublicidad;
    private Bitmap imagenAMostrar;

    /**
     * Leaves codigo at 0 and the three references null until the setters fill them.
     */
    public Publicidad(){}

    /**
     * Stores all four arguments as given; the Bitmap is kept by reference, so the caller and this
     * object share the same image.
     */
    public Publicidad(int codigo, String urlRedireccion, String urlImagenPublicidad, Bitmap imagenAMostrar){
        this.codigo = codigo;
        this.urlRedireccion = urlRedireccion;
        this.urlImagenPublicidad = urlImagenPublicidad;
        this.imagenAMostrar = imagenAMostrar;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getUrlRedireccion() {
        return urlRedireccion;
    }

    public void setUrlRedireccion(String urlRedireccion) {
        this.urlRedireccion = urlRedireccion;
    }

    public Bitmap getImagenAMostrar() {
        return imagenAMostrar;
    }

    public void setImagenAMostrar(Bitmap imagenAMostrar) {
        this.imagenAMostrar = imagenAMostrar;
    }

    public String getUrlImagenPublicidad() {
        return urlImagenPublicidad;
    }

    public void setUrlImagenPublicidad(String urlImagenPublicidad) {
        this.urlImagenPublicidad = urlImagenPublicidad;
    }
}
