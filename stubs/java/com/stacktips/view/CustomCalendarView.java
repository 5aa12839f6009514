/*
 * Stand-in for the stacktips calendar widget's com.stacktips.view.CustomCalendarView, as
 * FechaWizzard uses it (also inflatable from XML). Built in code: a header with "<", the month
 * and ">", a row of weekday names, and 6 rows of 7 DayViews from the week of the 1st of the shown
 * month. Each draw applies the decorators to every shown day. A day click calls
 * onDateSelected; "<" and ">" move one month and call onMonthChanged.
 */
package com.stacktips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CustomCalendarView extends LinearLayout {

    private static final int SEMANAS = 6;

    private Calendar calendarioActual = Calendar.getInstance(Locale.getDefault());
    private int primerDiaSemana = Calendar.SUNDAY;
    private boolean mostrarDesborde = true;
    private List<DayDecorator> decoradores = new ArrayList<>();
    private CalendarListener listener;

    private TextView txtMes;
    private final TextView[] nombresDias = new TextView[7];
    private final DayView[] dias = new DayView[SEMANAS * 7];

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        // This stub passes attrs only to LinearLayout, while the library's widget also reads its
        // own calendar styling attributes, such as colors, from them.
        super(context, attrs);
        setOrientation(VERTICAL);
        construir(context);
        dibujar();
    }

    private void construir(Context context) {
        LinearLayout cabecera = new LinearLayout(context);
        Button btnAnterior = new Button(context);
        btnAnterior.setText("<");
        btnAnterior.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiarMes(-1);
            }
        });
        Button btnSiguiente = new Button(context);
        btnSiguiente.setText(">");
        btnSiguiente.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiarMes(1);
            }
        });
        txtMes = new TextView(context);
        txtMes.setGravity(Gravity.CENTER);
        cabecera.addView(btnAnterior);
        cabecera.addView(txtMes, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cabecera.addView(btnSiguiente);
        addView(cabecera);

        LinearLayout filaNombres = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            nombresDias[i] = new TextView(context);
            nombresDias[i].setGravity(Gravity.CENTER);
            filaNombres.addView(nombresDias[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(filaNombres);

        OnClickListener clickDia = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDateSelected(((DayView) v).getDate());
                }
            }
        };
        for (int semana = 0; semana < SEMANAS; semana++) {
            LinearLayout fila = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                DayView dia = new DayView(context);
                dia.setOnClickListener(clickDia);
                dias[semana * 7 + i] = dia;
                fila.addView(dia, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(fila);
        }
    }

    private void cambiarMes(int meses) {
        calendarioActual.set(Calendar.DAY_OF_MONTH, 1);
        calendarioActual.add(Calendar.MONTH, meses);
        dibujar();
        if (listener != null) {
            listener.onMonthChanged(calendarioActual.getTime());
        }
    }

    private void dibujar() {
        txtMes.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendarioActual.getTime()));
        String[] nombres = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            nombresDias[i].setText(nombres[(primerDiaSemana - 1 + i) % 7 + 1]);
        }
        int mes = calendarioActual.get(Calendar.MONTH);
        Calendar dia = (Calendar) calendarioActual.clone();
        dia.set(Calendar.DAY_OF_MONTH, 1);
        dia.set(Calendar.HOUR_OF_DAY, 0);
        dia.set(Calendar.MINUTE, 0);
        dia.set(Calendar.SECOND, 0);
        dia.set(Calendar.MILLISECOND, 0);
        dia.add(Calendar.DAY_OF_MONTH, -((dia.get(Calendar.DAY_OF_WEEK) - primerDiaSemana + 7) % 7));
        for (DayView dayView : dias) {
            boolean delMes = dia.get(Calendar.MONTH) == mes;
            dayView.mostrar(dia, delMes);
            if (delMes || mostrarDesborde) {
                dayView.setVisibility(VISIBLE);
                for (DayDecorator decorador : decoradores) {
                    decorador.decorate(dayView);
                }
            } else {
                dayView.setVisibility(INVISIBLE);
            }
            dia.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** Shows the month of calendario and redraws it. */
    public void refreshCalendar(Calendar calendario) {
        calendarioActual = (Calendar) calendario.clone();
        dibujar();
    }

    /** The shown month (a copy). */
    public Calendar getCurrentCalendar() {
        return (Calendar) calendarioActual.clone();
    }

    public void setFirstDayOfWeek(int primerDiaSemana) {
        this.primerDiaSemana = primerDiaSemana;
        dibujar();
    }

    public void setShowOverflowDate(boolean mostrarDesborde) {
        this.mostrarDesborde = mostrarDesborde;
        dibujar();
    }

    public void setDecorators(List<DayDecorator> decoradores) {
        this.decoradores = decoradores;
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }
}
