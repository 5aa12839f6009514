/*
 * Shows provider types as rows, each with an image and a display name. Each image is loaded by
 * PicassoHandler from the type's own link, with btn_nuevo_turno as the fallback drawable and no
 * transform. Row ids are the types' codigo values.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.R;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.squareup.picasso.Picasso;

import entidad.Sucursal;
import entidad.TipoPrestador;

import java.util.ArrayList;

public class ItemTipoPrestadorAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<TipoPrestador> items;
    private Sucursal sucursal;
    private Picasso picasso;

    public ItemTipoPrestadorAdapter(Activity activity, ArrayList<TipoPrestador> items, Sucursal sucursal, Picasso picasso) {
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
        // The codigo becomes the row id, so item-click listeners can pick the provider type from
        // the id without calling getItem.
        return items.get(position).getCodigo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when the list offers no row to recycle; a reused row already holds
            // both the image and the text views.
            vi = inflater.inflate(R.layout.list_item_tipo_prestador, null);
        }

        TipoPrestador tipoPrestador = items.get(position);

        ImageView imagen = (ImageView) vi.findViewById(R.id.imagen);
        // The image link comes from the TipoPrestador itself rather than from the Sucursal held by
        // the adapter.
        PicassoHandler.cargarImagen(activity, imagen, tipoPrestador.obtenerLinkImagen(), R.drawable.btn_nuevo_turno, null);

        TextView tipoPrestadorTxt = (TextView) vi.findViewById(R.id.txtNombre);
        // The label uses getNombreAMostrar and is overwritten on every bind, so recycled rows show
        // the current type.
        tipoPrestadorTxt.setText(tipoPrestador.getNombreAMostrar());

        return vi;

    }

}
