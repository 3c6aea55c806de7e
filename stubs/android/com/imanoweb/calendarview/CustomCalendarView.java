// Stand-in for com.imanoweb.calendarview's CustomCalendarView: a month grid with arrows to the previous and next month.
package com.imanoweb.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CustomCalendarView extends LinearLayout {

    private final Calendar month = Calendar.getInstance(Locale.getDefault());
    private final TextView title;
    private final LinearLayout grid;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean showOverflowDate = true;
    private CalendarListener calendarListener;

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(arrow("<", -1));
        header.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(arrow(">", 1));
        addView(header);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshCalendar(month);
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setShowOverflowDate(boolean showOverflowDate) {
        this.showOverflowDate = showOverflowDate;
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /** Shows the month of the given date, today's day in bold. */
    public void refreshCalendar(Calendar calendar) {
        month.setTimeInMillis(calendar.getTimeInMillis());
        month.set(Calendar.DAY_OF_MONTH, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        grid.removeAllViews();

        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        LinearLayout names = row();
        for (int i = 0; i < 7; i++) {
            cell(names, weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]).setTypeface(Typeface.DEFAULT_BOLD);
        }

        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        for (int week = 0; week < 6; week++) {
            LinearLayout days = row();
            for (int i = 0; i < 7; i++) {
                boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                TextView cell = cell(days, inMonth || showOverflowDate ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
                if (inMonth) {
                    final Date date = day.getTime();
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (calendarListener != null) {
                                calendarListener.onDateSelected(date);
                            }
                        }
                    });
                    if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                            && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                        cell.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                } else {
                    cell.setTextColor(Color.GRAY);
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private Button arrow(String text, final int months) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar next = (Calendar) month.clone();
                next.add(Calendar.MONTH, months);
                refreshCalendar(next);
                if (calendarListener != null) {
                    calendarListener.onMonthChanged(month.getTime());
                }
            }
        });
        return button;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(LinearLayout row, String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }
}
