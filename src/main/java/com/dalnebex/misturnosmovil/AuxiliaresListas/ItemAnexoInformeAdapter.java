/*
 * Supplies ListView rows for a list of AnexoInforme objects; each row shows only the name of the
 * attached file. Every call reads the list passed to the constructor, so changes the caller makes
 * to that list appear once the list view refreshes.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.R;
import com.squareup.picasso.Picasso;

import entidad.AnexoInforme;

import java.util.ArrayList;

public class ItemAnexoInformeAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<AnexoInforme> items;
    private Picasso picasso;

    public ItemAnexoInformeAdapter(Activity activity, ArrayList<AnexoInforme> items, Picasso picasso) {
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
        // The row id is the attachment's codigo, widened to long.
        return items.get(position).getCodigo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A recycled row already holds the inflated layout, so inflating happens only when the
        // list has no row to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_item_anexo_informe, null);
        }

        AnexoInforme anexoInforme = items.get(position);
        // Starts empty so that a recycled row does not keep the previous item's file name when
        // this attachment has no file.
        String nombreAnexoInforme = "";

        if(anexoInforme.getArchivo()!=null) {
            nombreAnexoInforme = anexoInforme.getArchivo().getNombre();
        }

        TextView nombre = (TextView) vi.findViewById(R.id.txtNombre);
        nombre.setText(nombreAnexoInforme);

        return vi;

    }

}
