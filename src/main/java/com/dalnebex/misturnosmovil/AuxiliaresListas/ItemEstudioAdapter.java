/*
 * Renders one row per study, showing the study name and a coverage line. The coverage text and
 * colour depend on whether the item has a health-insurance name. Without one, they depend on
 * whether the branch accepts private patients. The single Sucursal given to the constructor is
 * shared by every row.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import AuxiliaresListaEntidad.ItemEstudio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.R;

import entidad.Sucursal;

import java.util.ArrayList;

public class ItemEstudioAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<ItemEstudio> items;
    /**
     * Read only when a row has no mutual name; in that case it must be non-null or getView throws.
     */
    private Sucursal sucursal;

    public ItemEstudioAdapter(Activity activity, ArrayList<ItemEstudio> items, Sucursal sucursal) {
        this.activity = activity;
        this.items = items;
        this.sucursal = sucursal;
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
            vi = inflater.inflate(R.layout.list_item_estudio_layout, null);
        }

        ItemEstudio itemEstudio = items.get(position);

        TextView estudio = (TextView) vi.findViewById(R.id.especialidad);
        estudio.setText(itemEstudio.getEstudio());

        TextView mutualText = (TextView) vi.findViewById(R.id.mutual);
        String mutualDescripcion;

        // Null and empty names both count as missing; equalsIgnoreCase with an empty string
        // matches only the empty string.
        if(itemEstudio.getMutualNom() != null && !itemEstudio.getMutualNom().equalsIgnoreCase("")) {
            mutualDescripcion = "Atiende: " + itemEstudio.getMutualNom();
            // Each branch sets its own colour because a recycled row keeps the colour of the item
            // it showed before.
            mutualText.setTextColor(Color.parseColor("#90b543"));
        } else {
            if (sucursal.isTurnosParticulares()) {
                // Uses the #AARRGGBB form, so the leading ff means full opacity; the green in the
                // first branch uses the shorter #RRGGBB form.
                mutualText.setTextColor(Color.parseColor("#ffffff00"));
                mutualDescripcion = "Se Atendera por Particular";
            } else {
                mutualText.setTextColor(Color.parseColor("#ffff0000"));
                mutualDescripcion = "No Atiende su Obra Social";
            }
        }

        mutualText.setText(mutualDescripcion);

        return vi;

    }

}
