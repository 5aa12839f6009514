/*
 * Stand-in for the stacktips calendar widget's com.stacktips.view.DayView: one day cell of
 * CustomCalendarView (stand-in), a TextView showing the day number, with getDate.
 */
package com.stacktips.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class DayView extends TextView {

    private final ColorStateList colorTextoInicial;
    private Date fecha;

    public DayView(Context context) {
        super(context);
        colorTextoInicial = getTextColors();
        setGravity(Gravity.CENTER);
    }

    /** Shows the day dia (a midnight), with the plain style before decorators run. */
    void mostrar(Calendar dia, boolean delMes) {
        fecha = dia.getTime();
        setText(String.valueOf(dia.get(Calendar.DAY_OF_MONTH)));
        setBackgroundColor(0);
        if (delMes) {
            setTextColor(colorTextoInicial);
        } else {
            setTextColor(Color.GRAY);
        }
        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }

    public Date getDate() {
        return fecha;
    }
}
