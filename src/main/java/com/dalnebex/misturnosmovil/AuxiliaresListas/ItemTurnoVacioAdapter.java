/*
 * Shows a list of ItemTurno entries as rows, each with a branch logo and the clinic, doctor,
 * mutual and date texts. A row layout is inflated only when the list passes no recycled view. The
 * logo is loaded through PicassoHandler. Count, item lookup and item id all read directly from the
 * list given to the constructor.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import AuxiliaresListaEntidad.ItemTurno;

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

import java.util.ArrayList;

public class ItemTurnoVacioAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<ItemTurno> items;
    private Picasso picasso;

    public ItemTurnoVacioAdapter(Activity activity, ArrayList<ItemTurno> items, Picasso picasso) {
        this.activity = activity;
        this.items = items;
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

        // The row id is the entry's own id, not its position, so a row keeps the same id wherever
        // it sits in the list.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //inflamos la vista con nuestro layout;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_turno_vacio, null);
        }
        ItemTurno item = items.get(position);

        // Every view in the row is set again on each call, because a recycled view still shows the
        // logo and texts of the row it last held.
        ImageView imagen = (ImageView) convertView.findViewById(R.id.imagen);

        // The entry must have a non-null turno, and that turno a non-null sucursal, or this chain
        // throws a NullPointerException.
        String logoNombre = item.getTurno().getSucursal().obtenerLinkDescargaLogoSucursal();
        // R.drawable.sin_imagen_usuario is passed to the loader along with the logo link for this
        // row.
        PicassoHandler.cargarImagen(activity, imagen, logoNombre, R.drawable.sin_imagen_usuario, null);

        TextView clinic = ((TextView) (convertView.findViewById(R.id.nombreClinica)));
        clinic.setText(item.getNombreClinica());

        TextView medic = ((TextView) (convertView.findViewById(R.id.nombreMedico)));
        medic.setText(item.getNombreMedico());

        TextView mutual = ((TextView) (convertView.findViewById(R.id.nombreMutual)));
        mutual.setText(item.getNombreMutual());

        TextView fecha = ((TextView) (convertView.findViewById(R.id.fecha)));
        fecha.setText(item.getFecha());

        return convertView;
    }

}
