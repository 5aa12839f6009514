/*
 * Adapts a list of FormaPago payment methods to ListView rows, each showing only the method's
 * name, with row ids taken from each method's codigo.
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

import entidad.pagoonline.FormaPago;

import java.util.ArrayList;

public class ItemFormasPagoAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<FormaPago> items;
    private Picasso picasso;

    public ItemFormasPagoAdapter(Activity activity, ArrayList<FormaPago> items, Picasso picasso) {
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
        // The codigo becomes the row id, so a click listener that receives the id gets the payment
        // method's code directly.
        return items.get(position).getCodigo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Inflates only when no recycled row is offered; otherwise the existing row is simply
        // relabelled.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_item_forma_pago, null);
        }

        // The position must be from 0 to getCount() minus one; otherwise the list throws
        // IndexOutOfBoundsException.
        String textoFormaPago = items.get(position).getNombre();

        TextView nombre = (TextView) vi.findViewById(R.id.txtNombre);
        nombre.setText(textoFormaPago);

        return vi;

    }

}
