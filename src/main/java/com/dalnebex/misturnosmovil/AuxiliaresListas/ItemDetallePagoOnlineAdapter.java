/*
 * Builds the rows of an online-payment detail list, one per DetallePagoOnline. Each row shows the
 * product name, the charged amount and, when a discount applies, the price before the discount
 * struck through. The item list can be swapped through setItems; the list view shows the new list
 * only after it is told the data changed.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.R;
import com.squareup.picasso.Picasso;

import entidad.pagoonline.DetallePagoOnline;

import java.util.ArrayList;

public class ItemDetallePagoOnlineAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<DetallePagoOnline> items;
    private Picasso picasso;

    public ItemDetallePagoOnlineAdapter(Activity activity, ArrayList<DetallePagoOnline> items, Picasso picasso) {
        this.activity = activity;
        this.items = items;
        this.picasso = picasso;
    }

    public ArrayList<DetallePagoOnline> getItems() {
        return items;
    }

    /**
     * Replaces the backing list by reference; getCount and getView read it on their next call.
     */
    public void setItems(ArrayList<DetallePagoOnline> items) {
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
        return items.get(position).getCodigo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_item_detalle_pago_online, null);
        }

        DetallePagoOnline detallePagoOnline = items.get(position);

        TextView nombre = (TextView) vi.findViewById(R.id.txtNombreProducto);
        nombre.setText(detallePagoOnline.getNombre());

        TextView precio = (TextView) vi.findViewById(R.id.txtPrecio);
        // The amount is appended as text after a dollar sign, with no number formatting.
        precio.setText("$" + detallePagoOnline.getMonto());

        TextView precioSinDescuento = (TextView) vi.findViewById(R.id.txtPrecioSinDescuento);
        // A discount of zero or less hides the field. The else branch is needed because a recycled
        // row could still be visible from an earlier discounted item.
        if(detallePagoOnline.getDescuento() > 0) {
            precioSinDescuento.setVisibility(View.VISIBLE);
            // The inner parentheses force numeric addition before concatenation: with monto 800
            // and descuento 200 the text shows the sum 1000 rather than the digits 800200.
            String stylishPrecioSinDescuento = "<strike>($" + (detallePagoOnline.getMonto() + detallePagoOnline.getDescuento()) + ")</strike>";
            // Html.fromHtml turns the strike tag into strikethrough styling on the TextView.
            precioSinDescuento.setText(Html.fromHtml(stylishPrecioSinDescuento));
        } else {
            precioSinDescuento.setVisibility(View.GONE);
        }

        return vi;
    }

}
