/*
 * Shows a provider's schedule as one row per ItemHorariosPrestador. The day, the morning hours and
 * the afternoon hours go into three separate text fields. Every row reports the same id, so
 * entries are told apart through getItem.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import AuxiliaresListaEntidad.ItemHorariosPrestador;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.R;

import java.util.ArrayList;

public class ItemHorariosPrestadorAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<ItemHorariosPrestador> items;

    public ItemHorariosPrestadorAdapter(Activity activity, ArrayList<ItemHorariosPrestador> items) {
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
        // Returns 0 for every position, so row ids cannot distinguish rows; use the position or
        // getItem to find the clicked entry.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reusing convertView works here because all three text fields are overwritten on
            // every call.
            vi = inflater.inflate(R.layout.list_item_horario_prestador, null);
        }

        ItemHorariosPrestador itemHorariosPrestador = items.get(position);

        TextView dia = (TextView) vi.findViewById(R.id.txtDia);
        dia.setText(itemHorariosPrestador.getDia());

        TextView horarioMañana = (TextView) vi.findViewById(R.id.txtHorarioMañana);
        // The morning and afternoon texts are shown exactly as the item supplies them, with no
        // check for empty values.
        horarioMañana.setText(itemHorariosPrestador.getMañana());

        TextView horarioTarde = (TextView) vi.findViewById(R.id.txtHorarioTarde);
        horarioTarde.setText(itemHorariosPrestador.getTarde());

        return vi;

    }
}
