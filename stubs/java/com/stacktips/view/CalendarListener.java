/*
 * Stand-in for the stacktips calendar widget's com.stacktips.view.CalendarListener: what
 * CustomCalendarView (stand-in) tells its listener.
 */
package com.stacktips.view;

import java.util.Date;

public interface CalendarListener {

    /** A day was clicked; date is that day at midnight. */
    void onDateSelected(Date date);

    /** The prev/next buttons moved the calendar; date is the first day of the new month. */
    void onMonthChanged(Date date);
}
