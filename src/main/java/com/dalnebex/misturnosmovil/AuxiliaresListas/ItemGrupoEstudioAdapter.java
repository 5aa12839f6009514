/*
 * Adapts a list of ItemGrupoEstudio to a ListView, reading count, item and id from the caller's
 * list, which is held without copying; each row shows the group name in txtNombre.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import AuxiliaresListaEntidad.ItemGrupoEstudio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.R;

import java.util.ArrayList;

/**
 * List adapter for ItemGrupoEstudio rows. Each row shows only the group's name.
 */
public class ItemGrupoEstudioAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<ItemGrupoEstudio> items;

    public ItemGrupoEstudioAdapter(Activity activity, ArrayList<ItemGrupoEstudio> items) {
        this.activity = activity;
        this.items = items;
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
        // Row ids are the ItemGrupoEstudio ids, so two rows with the same id report the same
        // value.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A recycled view is reused as is and only its text reset; a new row is inflated from
        // list_item_grupo_estudio without a parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_item_grupo_estudio, null);
        }

        TextView nombre = (TextView) vi.findViewById(R.id.txtNombre);
        nombre.setText(items.get(position).getNombre());

        return vi;

    }

}
