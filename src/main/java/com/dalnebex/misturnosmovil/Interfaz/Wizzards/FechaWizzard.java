/*
 * Lets the user pick an appointment day on a month calendar and hands it back to the calling
 * activity. The caller's extras choose the provider, study and branch. For each month shown,
 * CargarColores fetches the days with free turns into coloresFecha, sorts them and redraws the
 * calendar, and DisabledColorDecorator paints past days grey and available days green. Tapping a
 * day writes it into txtFecha as dd-MM-yyyy and reveals the select button only for days from today
 * on that appear in coloresFecha. seleccionarFecha parses that text back and finalizarWithResult
 * returns it with the returnable checkbox state; the back key returns a null date with irAtras
 * set.
 */
package com.dalnebex.misturnosmovil.Interfaz.Wizzards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnebex.misturnosmovil.AgregarTurnoGenerico;
import com.dalnebex.misturnosmovil.R;
import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.stacktips.view.CalendarListener;
import com.stacktips.view.CustomCalendarView;
import com.stacktips.view.DayDecorator;
import com.stacktips.view.DayView;

import entidad.Estudio;
import entidad.FechaTurno;
import entidad.Persona;
import entidad.Prestador;
import entidad.Sucursal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import negocio.FechaTurnoBLL;
import negocio.PrestadorBLL;

public class FechaWizzard extends AppCompatActivity {

    private Persona usr;
    private boolean isWizzard;
    private CustomCalendarView calendarView;
    private ImageButton btnSeleccionar;
    private TextView txtFecha;
    private TextView txtSinTurnos;
    private TextView txtMensajeCalendario;
    /**
     * Days with free turns for the loaded month, written by CargarColores on its background thread
     * and read by the decorator and the selection listener; it stays null until a load returns a
     * list, and after each load it holds one extra entry and is sorted by comparator.
     */
    private ArrayList<FechaTurno> coloresFecha;
    private Sucursal sucursal;
    private Prestador prestador;
    private Estudio estudio;
    private String tituloActivity;
    private CheckBox chkBoxReturnado;
    /**
     * Passed to both lookups in CargarColores; it stays false unless the caller sent the extra.
     */
    private boolean turnoVideoLlamada;

    /**
     * Orders entries by getDateFecha; if either entry or either date is null, the pair counts as
     * equal (0).
     */
    private Comparator<FechaTurno> comparator = new Comparator<FechaTurno>() {
        public int compare(FechaTurno o1, FechaTurno o2) {
            //metodo de la interface Comparator, para comparar elemento del arrayList
            if(o1 != null && o2 != null ) {
                if (o1.getDateFecha() != null && o2.getDateFecha() != null) {
                    return o1.getDateFecha().compareTo(o2.getDateFecha());
                }
            }
            return 0;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fecha_wizzard);
        //recibir datos
        Bundle bundle = getIntent().getExtras();
        this.usr = (Persona) bundle.get("DatosUsuario");
        this.sucursal = (Sucursal) bundle.get("sucursal");
        this.prestador = (Prestador) bundle.get("prestador");
        this.estudio = (Estudio) bundle.get("estudio");
        this.tituloActivity = (String) bundle.get("tituloActivity");
        // The extra is optional; checking first avoids unboxing a null Boolean, which would throw
        // NullPointerException, and leaves the flag false.
        if (getIntent().hasExtra("turnoVideoLlamada")){
            this.turnoVideoLlamada = (Boolean) bundle.get("turnoVideoLlamada");
        }

        inicializar();
    }

    private void inicializarToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(tituloActivity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar() {
        inicializarToolbar();
        this.txtMensajeCalendario = (TextView) findViewById(R.id.txtMensajeCalendario);
        this.chkBoxReturnado = (CheckBox) findViewById(R.id.chkBoxReturnado);
        // Hidden until a day is chosen; the selection listener shows it only for returnable
        // providers.
        chkBoxReturnado.setVisibility(View.GONE);
        this.calendarView = (CustomCalendarView) findViewById(R.id.calendarView);
        inicializarCalendario(calendarView);
        this.txtFecha = (TextView) findViewById(R.id.txtFecha);
        this.txtSinTurnos = (TextView) findViewById(R.id.txtSinTurnos);
        this.btnSeleccionar = (ImageButton) findViewById(R.id.btnSeleccionar);
        this.btnSeleccionar.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionarFecha();
            }
        }));
        // Hidden until the selection listener accepts a tapped day.
        btnSeleccionar.setVisibility(View.GONE);
    }

    /**
     * Wires the selection and month listeners, installs the colouring decorator, opens on the
     * provider's first free day when known and otherwise on today, and starts the first colour
     * load for that month.
     */
    private void inicializarCalendario(CustomCalendarView calendarView) {
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setShowOverflowDate(true);
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                if(date != null) {
                    SimpleDateFormat sm = new SimpleDateFormat("dd-MM-yyyy");
                    txtFecha.setText(sm.format(date));
                    Calendar calendar = new GregorianCalendar();
                    calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
                    // A day is selectable only when it is on or after today's midnight and matches
                    // an entry in coloresFecha; otherwise the no-turns message replaces the select
                    // button.
                    if (fechaSinHoras(calendar.getTime()).compareTo(date) <= 0 && dateIsContainedInArray(date)) {
                        btnSeleccionar.setVisibility(View.VISIBLE);
                        txtSinTurnos.setVisibility(View.GONE);
                    } else {
                        btnSeleccionar.setVisibility(View.GONE);
                        txtSinTurnos.setVisibility(View.VISIBLE);
                    }

                    // The returnable checkbox appears only for returnable providers and for days
                    // more than one day ahead, as measured by diffDaysFromNow.
                    float diasFecha = AgregarTurnoGenerico.diffDaysFromNow(date);
                    if (prestador!=null && prestador.isReturnable() && diasFecha>1){
                        chkBoxReturnado.setVisibility(View.VISIBLE);
                    }else{
                        chkBoxReturnado.setVisibility(View.GONE);
                    }
                }else{
                    txtFecha.setText("");
                }
                System.out.println("calendarView.refreshCalendar!! OnDateChanged: "+ date);
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTime(date);
                // Redrawing runs the decorators again, which mark the newly selected day by
                // reading it back from txtFecha.
                calendarView.refreshCalendar(calendar);
            }

            // Linear scan that truncates both dates to their day through dd/MM/yyyy, so the time
            // of day is ignored; unlike isDateCointainedInArray it needs no sorting. It returns
            // false when no list is loaded or the date is null.
            private boolean dateIsContainedInArray(Date date) {
                SimpleDateFormat sm = new SimpleDateFormat("dd/MM/yyyy");
                if (date != null){
                    try {
                        date = sm.parse(sm.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (coloresFecha != null) {
                        for (int i = 0; i < coloresFecha.size(); i++) {
                            Date coloreFecha = null;
                            try {
                                coloreFecha = coloresFecha.get(i).getDateFecha();
                                coloreFecha = sm.parse(sm.format(coloreFecha));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (coloreFecha != null ) {
                                if (coloreFecha.compareTo(date) == 0) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public void onMonthChanged(Date date) {
                // Each month change fetches that month's days again, behind a progress dialog.
                new CargarColores(date,true).execute();
            }
        });

        List<DayDecorator> decorators = new ArrayList<>();
        decorators.add(new DisabledColorDecorator());
        calendarView.setDecorators(decorators);

        // Defaults to now, so the current month opens when there is no provider or no first free
        // date.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        //si el prestador existe, entonces se inicia el calendario segun el mes en el cual encuentra el primer turno libre
        if (prestador!=null) {
            if (this.prestador.getDateFechaPrimerTurnoLibre() != null) {
                calendar.setTime(this.prestador.getDateFechaPrimerTurnoLibre());
            }else{
                Auxiliares.showAlertDialog(FechaWizzard.this,"","Es posible que el Prestador no posea turnos disponibles.",null);
            }
        }
        System.out.println("calendarView.refreshCalendar!! Manual: "+ calendar.getTime());
        calendarView.refreshCalendar(calendar);
        // Loads colours for the month just opened; onMonthChanged handles later months.
        new CargarColores(calendar.getTime(),true).execute();
    }

    /**
     * Binary search, so it relies on coloresFecha being sorted by comparator, as CargarColores
     * leaves it. A negative index means not found, and a match at index 0 also returns false.
     * Example: for the list [a month before today, day X, day Y], searching day X finds index 1
     * and returns true.
     */
    private boolean isDateCointainedInArray(Date date) {
        if (coloresFecha != null){
            FechaTurno fechaTurno = new FechaTurno();
            fechaTurno.setDateFecha(date);

            int index = Collections.binarySearch(coloresFecha, fechaTurno, comparator);
            if (index>0) return true;
        }
        return false;
    }

    /**
     * Drops the time of day by formatting to dd-MM-yyyy and parsing back, giving midnight in the
     * default time zone, so 15:40 on some day becomes 00:00 of that day. If parsing fails, the
     * date comes back unchanged.
     */
    private Date fechaSinHoras(Date date){
        try {
            SimpleDateFormat sm = new SimpleDateFormat("dd-MM-yyyy");
            date = sm.parse(sm.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Reads the chosen day back from txtFecha with the same dd-MM-yyyy pattern the listener wrote;
     * empty or unparseable text leaves date null and shows a toast instead of finishing.
     */
    private void seleccionarFecha() {
        Date date = null;
        try{
            SimpleDateFormat sm = new SimpleDateFormat("dd-MM-yyyy");
            date = sm.parse(txtFecha.getText().toString());
        }catch(Exception e){}
        if (date!=null) {
            finalizarWithResult(date,false);
        } else {
            Toast.makeText(this, "Debe Seleccionar una fecha", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every exit, back included, reports RESULT_OK; the caller tells them apart by irAtras, and on
     * back the date is null. returnable carries the checkbox state even when the checkbox is
     * hidden.
     */
    private void finalizarWithResult(Date date, boolean irAtras){
        Intent intent = new Intent();
        intent.putExtra("fechaSeleccionada",date);
        intent.putExtra("returnable", chkBoxReturnado.isChecked());
        intent.putExtra("irAtras",irAtras);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Al presionar el boton atras en el celular.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before onBackPressed so the caller still receives irAtras.
            finalizarWithResult(null,true);
            super.onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Colours each day cell: days before today turn grey; later days turn green when found in
     * coloresFecha, and the day matching txtFecha gets bold black text.
     */
    private class DisabledColorDecorator implements DayDecorator {

        @Override
        public void decorate(DayView dayView) {
            Date dateCalendar = fechaSinHoras(dayView.getDate());
            Calendar calendar1 = new GregorianCalendar();
            calendar1.set(Calendar.DAY_OF_YEAR, calendar1.get(Calendar.DAY_OF_YEAR));
            Date hoy = fechaSinHoras(calendar1.getTime());
            if (hoy.compareTo(dateCalendar) > 0) {
                dayView.setBackgroundColor(Color.LTGRAY);
            } else {
                if (isDateCointainedInArray(dateCalendar)) {
                    dayView.setBackgroundColor(Color.GREEN);
                }

                Date dateTextoFecha = null;
                try{
                    SimpleDateFormat sm = new SimpleDateFormat("dd-MM-yyyy");
                    dateTextoFecha = sm.parse(txtFecha.getText().toString());
                }catch(Exception e){}
                if (dateTextoFecha!=null && dateTextoFecha.compareTo(dateCalendar)==0){
                    // The selected day drops any background, including the green set above, and
                    // shows bold black text.
                    dayView.setBackgroundColor(0);
                    dayView.setTextColor(Color.BLACK);
                    dayView.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
                }else{
                    dayView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                }

            }
        }
    }

    /**
     * Fetches the free days for the month of fecha and the branch's calendar notice, then redraws.
     * Both lookups share one try, so a failure in either leaves its message in mensajeError for
     * display.
     */
    class CargarColores extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        private Date fecha;
        private String mensajeError;
        private boolean conDialogo;
        private String mensajeCalendario;

        public CargarColores(Date fecha, boolean conDialogo){
            this.fecha = fecha;
            this.conDialogo = conDialogo;
        }

        @Override
        protected void onPreExecute() {
            //se ejecuta antes del metodo doInBackground()
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            txtMensajeCalendario.setText("");
            if (conDialogo) {
                this.dialog = new ProgressDialog(FechaWizzard.this);
                this.dialog.setMessage("Cargando Calendario...");
                this.dialog.show();
            }
        }

        protected Void doInBackground(Void... params) {
            //trabajara en segundo plano
            int idPrestador = -1;
            if (prestador!=null) idPrestador = prestador.getCodigo();
            int idEstudio = -1;
            if (estudio!=null) idEstudio = estudio.getCodigo();

            try {
                // Replaces the shared list from the background thread; if traer throws, the
                // previous list remains.
                coloresFecha =  FechaTurnoBLL.traer(usr, idPrestador, idEstudio, fecha,turnoVideoLlamada);
                if (coloresFecha!=null) {
                    FechaTurno fechaTurno = new FechaTurno();
                    Calendar calendario = new GregorianCalendar();
                    calendario.setTime(new Date());
                    // Calendar is lenient, so in January month 0 minus one rolls back to December
                    // of the previous year.
                    calendario.set(Calendar.MONTH,calendario.get(Calendar.MONTH)-1);//le resta uno al mes
                    Date fechaInicio = calendario.getTime();
                    fechaTurno.setDateFecha(fechaSinHoras(fechaInicio));
                    // The extra entry falls at midnight one month before today, so the decorator
                    // paints that day grey anyway.
                    coloresFecha.add(fechaTurno);
                    // Sorting makes the binary search in isDateCointainedInArray valid.
                    Collections.sort(coloresFecha,comparator);
                    for (int i =0; i<coloresFecha.size();i++){
                        System.out.println(coloresFecha.get(i).toString());
                    }
                }
                // sucursal is dereferenced here; if it is null, the resulting exception is caught
                // below.
                mensajeCalendario = PrestadorBLL.traerMensajeCalendario(usr,sucursal.getCodigo(),idPrestador,turnoVideoLlamada);

            }catch(Exception e){
                e.printStackTrace();
                this.mensajeError = e.getMessage();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            // Una vez terminado ejecutamos las siguientes lineas
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            // Redrawing the current month makes the decorator read the new coloresFecha.
            calendarView.refreshCalendar(calendarView.getCurrentCalendar());
            if (conDialogo && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (mensajeError !=null && !mensajeError.isEmpty()){
                Auxiliares.showAlertDialog(FechaWizzard.this, null, mensajeError, null);
            }
            // The notice stays on screen and is also shown once as a dialog.
            if (mensajeCalendario!=null){
                txtMensajeCalendario.setText(mensajeCalendario);
                Auxiliares.showAlertDialog(FechaWizzard.this, null, mensajeCalendario, null);
            }
        }
    }
}
