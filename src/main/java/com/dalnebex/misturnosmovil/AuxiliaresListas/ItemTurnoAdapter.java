/*
 * Shows appointment rows with the branch logo, clinic, doctor, date, patient, a status label and a
 * video-call icon. The status text drives the styling: cancelled in red, pending in green and
 * bold, anything else in black. Matching is on the exact labels in parentheses, ignoring case, so
 * the strings from ItemTurno must keep that form to get those colours.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import AuxiliaresListaEntidad.ItemTurno;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class ItemTurnoAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<ItemTurno> items;
    private Picasso picasso;

    public ItemTurnoAdapter(Activity activity, ArrayList<ItemTurno> items, Picasso picasso) {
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
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_item_layout, null);
        }

        ItemTurno itemTurno = items.get(position);

        ImageView imagen = (ImageView) vi.findViewById(R.id.imagen);
        // The logo link is read through getTurno().getSucursal(), so both must be non-null for
        // every item.
        PicassoHandler.cargarImagen(activity, imagen, itemTurno.getTurno().getSucursal().obtenerLinkDescargaLogoSucursal(), R.drawable.sin_imagen_usuario, null);

        TextView nombreClinica = (TextView) vi.findViewById(R.id.nombreClinica);
        nombreClinica.setText(itemTurno.getNombreClinica());

        TextView nombreMedico = (TextView) vi.findViewById(R.id.nombreMedico);
        nombreMedico.setText(itemTurno.getNombreMedico());

        TextView fecha = (TextView) vi.findViewById(R.id.fecha);
        fecha.setText(itemTurno.getFecha());

        TextView nombrePaciente = (TextView) vi.findViewById(R.id.nombrePaciente);
        nombrePaciente.setText(itemTurno.getNombrePaciente());

        TextView estadoTurno = (TextView) vi.findViewById(R.id.estadoTurno);
        estadoTurno.setText(itemTurno.getEstadoTurno());

        ImageView videoLLamada = (ImageView) vi.findViewById(R.id.imgVideoLlamada);
        // Both branches set visibility because a recycled row keeps the icon state of the
        // appointment it showed before.
        if(itemTurno.getTurno().isTurnoVideoLlamada()){
            videoLLamada.setVisibility(View.VISIBLE);
        } else {
            videoLLamada.setVisibility(View.GONE);
        }

        // Must be non-null; a null status throws on the first comparison.
        String estadoTurnoTxt = itemTurno.getEstadoTurno();
        // "(cancelado)" also matches because case is ignored, but "Cancelado" without parentheses
        // falls to the default black style.
        if(estadoTurnoTxt.equalsIgnoreCase("(Cancelado)")){
            estadoTurno.setTextColor(Color.parseColor("#ffff0000"));
            // The typeface is reset to normal explicitly so that a row recycled from a pending
            // appointment loses its bold text.
            estadoTurno.setTypeface(null, Typeface.NORMAL);
        } else if (estadoTurnoTxt.equalsIgnoreCase("(Pendiente)") || estadoTurnoTxt.equalsIgnoreCase("(Pendiente a Asistir)")){
            estadoTurno.setTextColor(Color.parseColor("#90b543"));
            estadoTurno.setTypeface(null, Typeface.BOLD);
        } else {
            estadoTurno.setTextColor(Color.parseColor("#000000"));
            estadoTurno.setTypeface(null, Typeface.NORMAL);
        }

        return vi;

    }
}
