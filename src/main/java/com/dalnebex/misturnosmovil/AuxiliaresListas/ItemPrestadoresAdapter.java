/*
 * Builds provider rows showing a circular profile photo, the provider's name, specialty and a
 * coverage line. The coverage text is the item's mutual name when present. Otherwise the shared
 * Sucursal chooses between a private-care message and a not-covered message. Photos are requested
 * through PicassoHandler with a CircleTransform and a placeholder drawable.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import AuxiliaresListaEntidad.ItemPrestador;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.R;
import com.dalnebex.misturnosmovil.bussines.picassoutils.CircleTransform;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.squareup.picasso.Picasso;

import entidad.Sucursal;

import java.util.ArrayList;

public class ItemPrestadoresAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<ItemPrestador> items;
    /**
     * Consulted only for rows whose mutual name is null or empty, so it may be null only if every
     * item carries a name.
     */
    private Sucursal sucursal;
    private Picasso picasso;

    public ItemPrestadoresAdapter(Activity activity, ArrayList<ItemPrestador> items, Sucursal sucursal, Picasso picasso) {
        this.activity = activity;
        this.items = items;
        this.sucursal = sucursal;
        this.picasso = picasso;
    }

    @Override
    public int getCount() {
        return items.size();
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
            vi = inflater.inflate(R.layout.list_item_prestador_layout, null);
        }

        ItemPrestador itemPrestador = items.get(position);

        ImageView imagen = (ImageView) vi.findViewById(R.id.imagen);
        // A new CircleTransform is created each time a row is bound. getPres() must be non-null
        // because its profile link is read before any text is set.
        PicassoHandler.cargarImagen(activity, imagen, itemPrestador.getPres().obtenerLinkDescargaImagenPerfil(), R.drawable.sin_imagen_usuario, new CircleTransform());

        TextView prestador = (TextView) vi.findViewById(R.id.prestador);
        prestador.setText(itemPrestador.getPrestador());

        TextView especialidad = (TextView) vi.findViewById(R.id.especialidad);
        especialidad.setText(itemPrestador.getEspecialidad());

        TextView mutualText = (TextView) vi.findViewById(R.id.mutual);
        String mutualDescripcion;

        // Null and empty names both fall through to the else branch.
        if(itemPrestador.getMutualNom() != null && !itemPrestador.getMutualNom().equalsIgnoreCase("")) {
            mutualDescripcion = "Atiende: " + itemPrestador.getMutualNom();
            mutualText.setTextColor(Color.parseColor("#90b543"));
        } else {
            if (sucursal.isTurnosParticulares()) {
                // Written in #AARRGGBB form with full opacity. Every branch sets a colour so that
                // a recycled row does not keep the previous one.
                mutualText.setTextColor(Color.parseColor("#ffffbb33"));
                mutualDescripcion = "Se Atendera por Particular";
            } else {
                mutualText.setTextColor(Color.parseColor("#ffff0000"));
                mutualDescripcion = "No Atiende su Obra Social";
            }
        }

        // Set once after the branches, so each path supplies exactly one message.
        mutualText.setText(mutualDescripcion);

        return vi;

    }
}
