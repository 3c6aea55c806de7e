// Stand-in for com.imanoweb.calendarview's CalendarListener: told of a tapped day and of a month change.
package com.imanoweb.calendarview;

import java.util.Date;

public interface CalendarListener {
    void onDateSelected(Date date);

    void onMonthChanged(Date date);
}
