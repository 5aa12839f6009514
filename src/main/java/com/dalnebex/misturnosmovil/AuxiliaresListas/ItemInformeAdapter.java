/*
 * Lists reports, each row showing a file-type icon loaded through PicassoHandler, the clinic name,
 * the report number and the date. The icon URL is built only when the report has a file. Otherwise
 * a null URL is passed together with the pdf drawable, and PicassoHandler decides what is shown.
 */
package com.dalnebex.misturnosmovil.AuxiliaresListas;

import AuxiliaresListaEntidad.ItemInforme;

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

public class ItemInformeAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<ItemInforme> items;
    private Picasso picasso;

    public ItemInformeAdapter(Activity activity, ArrayList<ItemInforme> items, Picasso picasso) {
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
        // The row id comes from the item's own id, not from the report inside it.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_item_informe_layout, null);
        }

        ItemInforme itemInforme = items.get(position);

        ImageView imagen = (ImageView) vi.findViewById(R.id.imagen);
        // Stays null when the report has no file.
        String url = null;
        // getInforme() itself must be non-null; only the file inside it may be missing.
        if(itemInforme.getInforme().getArchivo() != null){
            // The icon file name is nombreArchivoLogo plus ".png" on the icons path (the system
            // property misturnos.urlIconosInformes points it elsewhere). For example, "pdf" becomes pdf.png.
            String nombre = itemInforme.getInforme().getArchivo().nombreArchivoLogo();
            url = System.getProperty("misturnos.urlIconosInformes", "https://turnos.example/SistemaArchivos/Sistemas/Turnero/IconosInformes/") + nombre + ".png";
        }
        // The final null argument means no image transform is requested for report icons.
        PicassoHandler.cargarImagen(activity, imagen, url, R.drawable.pdficon, null);

        TextView nombreClinica = (TextView) vi.findViewById(R.id.txtNombreClinica);
        nombreClinica.setText(itemInforme.getNombreClinica());

        TextView numeroInforme = (TextView) vi.findViewById(R.id.txtNumeroInforme);
        // The report number is passed to setText as returned by the item, with no formatting.
        numeroInforme.setText(itemInforme.getNumeroInforme());

        TextView fecha = (TextView) vi.findViewById(R.id.txtFecha);
        fecha.setText(itemInforme.getFecha());

        return vi;

    }
}
