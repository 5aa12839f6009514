/*
 * Lists clinic branches with a logo, name, main categories, address and distance from the device.
 * The distance comes from DetallesClinica.calcularDistanciaEnKm, using the Location given to the
 * constructor. That location is fixed for the adapter's lifetime, so a new position needs a new
 * adapter. The categories line hides itself when it is empty.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import AuxiliaresListaEntidad.ItemSucursal;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.DetallesClinica;
import com.dalnebex.misturnosmovil.R;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.squareup.picasso.Picasso;

import entidad.Sucursal;

import java.util.ArrayList;

public class ItemSucursalAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<ItemSucursal> items;
    /**
     * May be null; calcularDistanciaEnKm then hides the distance field.
     */
    private Location location;
    private Picasso picasso;

    public ItemSucursalAdapter(Activity activity, ArrayList<ItemSucursal> items, Location location, Picasso picasso) {
        this.activity = activity;
        this.items = items;
        this.location = location;
        this.picasso = picasso;
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view instead of an exception; getItem and getView still
        // assume a non-null list.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_item_clinica, null);
        }

        ItemSucursal itemSucursal = items.get(position);

        ImageView imagen = (ImageView) vi.findViewById(R.id.imagen);
        PicassoHandler.cargarImagen(activity, imagen, itemSucursal.getSucursal().obtenerLinkDescargaLogoSucursal(), R.drawable.sin_imagen_usuario, null);

        TextView nombreClinica = (TextView) vi.findViewById(R.id.nombreClinica);
        nombreClinica.setText(itemSucursal.getNombreClinica());

        TextView rubrosSucursal = (TextView) vi.findViewById(R.id.txtRubros);
        rubrosSucursal.setText(itemSucursal.obtenerRubrosPrincipales());
        // Visibility is decided from the text actually set, so a null or empty categories string
        // hides the line.
        if(!rubrosSucursal.getText().toString().isEmpty()){
            rubrosSucursal.setVisibility(View.VISIBLE);
        } else {
            rubrosSucursal.setVisibility(View.GONE);
        }

        TextView domicilioSucursal = (TextView) vi.findViewById(R.id.txtDomicilio);
        domicilioSucursal.setText(itemSucursal.getDireccion());

        TextView distanciaUbicacion = (TextView) vi.findViewById(R.id.txtDistanciaUbicacion);
        calcularDistanciaEnKm(distanciaUbicacion, itemSucursal.getSucursal());

        return vi;

    }

    /**
     * Writes the distance text into the given view, or hides the view when no usable location is
     * known.
     */
    private void calcularDistanciaEnKm(TextView distanciaUbicacion, Sucursal sucursal){

        // A latitude or longitude of exactly 0 is treated as having no fix, so a device on the
        // equator or the prime meridian also has its distance hidden.
        if(location != null && location.getLatitude() != 0 && location.getLongitude() != 0){

            //Calculo la distancia en km
            float kilometros = DetallesClinica.calcularDistanciaEnKm(sucursal, location);

            String distancia = "";
            // A negative result leaves the text empty while the field stays visible.
            if(kilometros >= 0) {
                // String.format uses the default locale with two decimals: 3.456 km gives "a 3.46
                // km de mi ubicación", or 3,46 in a locale that uses a decimal comma.
                distancia = "a " + String.format("%.2f", kilometros) + " km de mi ubicación";
            }

            distanciaUbicacion.setText(distancia);

        } else{
            distanciaUbicacion.setVisibility(View.GONE);
        }
    }

}
