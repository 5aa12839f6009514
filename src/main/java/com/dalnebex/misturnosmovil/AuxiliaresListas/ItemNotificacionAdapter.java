/*
 * Adapts a list of ItemNotificacion to a ListView; the list is held by reference, and each row is
 * filled from the item's stored texts, so no formatting happens while scrolling.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import AuxiliaresListaEntidad.ItemNotificacion;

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
 * List adapter for ItemNotificacion rows: the subject, the message and the date.
 */
public class ItemNotificacionAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<ItemNotificacion> items;

    public ItemNotificacionAdapter(Activity activity, ArrayList<ItemNotificacion> items) {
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
        // The row id is the notification code that ItemNotificacion took from getCodigo.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A recycled row keeps its layout; only when none is passed is list_item_notificacion
        // inflated, with no parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_item_notificacion, null);
        }

        ItemNotificacion itemNotificacion = items.get(position);

        // All three texts are set on every call, so a recycled row never shows values of the item
        // it held before.
        TextView asunto = (TextView) vi.findViewById(R.id.txtAsunto);
        asunto.setText(itemNotificacion.getAsunto());

        TextView mensaje = (TextView) vi.findViewById(R.id.txtMensaje);
        mensaje.setText(itemNotificacion.getMensaje());

        TextView fecha = (TextView) vi.findViewById(R.id.txtFecha);
        fecha.setText(itemNotificacion.getFecha());

        return vi;

    }

}
