/*
 * Adapts a list of ItemEspecialidad to a ListView: count, item and id come straight from the list,
 * and each row view shows the item's name. The list is kept by reference, not copied, so later
 * changes to it show once the view asks again.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import AuxiliaresListaEntidad.ItemEspecialidad;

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
 * List adapter for ItemEspecialidad rows. Each row shows the specialty's name.
 */
public class ItemEspecialidadesAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<ItemEspecialidad> items;

    public ItemEspecialidadesAdapter(Activity activity, ArrayList<ItemEspecialidad> items) {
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
        // The row id is the specialty code carried in ItemEspecialidad.id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Reuses the recycled row when the ListView passes one; only a missing view is inflated,
        // with no parent given.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_item_especialidad, null);
        }

        ItemEspecialidad itemEspecialidad = items.get(position);

        TextView especialidad = (TextView) vi.findViewById(R.id.especialidad);
        especialidad.setText(itemEspecialidad.getNombre());

        return vi;

    }

}
