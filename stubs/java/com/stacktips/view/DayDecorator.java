/*
 * Stand-in for the stacktips calendar widget's com.stacktips.view.DayDecorator: applied by
 * CustomCalendarView (stand-in) to each shown DayView every time the month is drawn.
 */
package com.stacktips.view;

public interface DayDecorator {

    void decorate(DayView dayView);
}
