package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eton.school.sos_surkhet.DTOs.EventDetailDto;
import eton.school.sos_surkhet.DTOs.EventsDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.fragments.fragments.Calender;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The month grid of Calender: whole weeks from Sunday to Saturday holding every day of the given
 * month (1-12), padded with the last days of the month before and the first days of the month
 * after. Days of other months show grey, today has a blue background, days with an event show
 * red. Tapping a day hands that day's events to Calender.fillList.
 */
public class CalenderAdapter extends BaseAdapter {

    private static final int DAYS_IN_WEEK = 7;

    private Context context;
    private int dayCellId;
    private List<EventsDto> eventsList;
    private Calender calender;
    private LayoutInflater layoutInflater;
    // One entry per cell: {day, month (1-12), year, 1 if in the shown month else 0}
    private List<int[]> days = new ArrayList<>();
    private int todayDay, todayMonth, todayYear;

    /**
     * listViewEvents is not used: the list belongs to the fragment, which fills it in fillList
     * (and is still null when the first grid is built).
     */
    public CalenderAdapter(Context context, int textViewResourceId, int month, int year, List<EventsDto> eventsList,
                           ListView listViewEvents, Calender calender) {
        this.context = context;
        this.dayCellId = textViewResourceId;
        this.eventsList = eventsList;
        this.calender = calender;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Calendar today = Calendar.getInstance();
        todayDay = today.get(Calendar.DAY_OF_MONTH);
        todayMonth = today.get(Calendar.MONTH) + 1;
        todayYear = today.get(Calendar.YEAR);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int leadingDays = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

        calendar.add(Calendar.MONTH, -1);
        int previousMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = leadingDays; i > 0; i--) {
            days.add(new int[]{previousMonthDays - i + 1, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), 0});
        }
        for (int day = 1; day <= daysInMonth; day++) {
            days.add(new int[]{day, month, year, 1});
        }
        calendar.add(Calendar.MONTH, 2);
        for (int day = 1; days.size() % DAYS_IN_WEEK != 0; day++) {
            days.add(new int[]{day, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), 0});
        }
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The events stored for one day, as the detail list's entries.
     */
    private List<EventDetailDto> getEvents(int day, int month, int year) {
        List<EventDetailDto> events = new ArrayList<>();
        for (EventsDto event : eventsList) {
            if (event.getDay() == day && event.getMonth() == month && event.getYear() == year) {
                events.add(new EventDetailDto(event.getTitle(), event.getTime()));
            }
        }
        return events;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.custom_calendar_day, parent, false);
        }
        TextView dayCell = (TextView) convertView.findViewById(dayCellId);
        final int[] cell = days.get(position);
        final String day = Integer.toString(cell[0]);
        dayCell.setText(day);

        boolean hasEvents = !getEvents(cell[0], cell[1], cell[2]).isEmpty();
        if (hasEvents) {
            dayCell.setTextColor(Color.parseColor(cell[3] == 1 ? "#D32F2F" : "#EF9A9A"));
        } else {
            dayCell.setTextColor(Color.parseColor(cell[3] == 1 ? "#212121" : "#9E9E9E"));
        }
        boolean isToday = cell[0] == todayDay && cell[1] == todayMonth && cell[2] == todayYear;
        dayCell.setBackgroundColor(isToday ? Color.parseColor("#90CAF9") : Color.TRANSPARENT);

        dayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String monthName = new DateFormatSymbols(Locale.getDefault()).getMonths()[cell[1] - 1];
                calender.fillList(getEvents(cell[0], cell[1], cell[2]), monthName, day);
            }
        });
        dayCell.setOnTouchListener(calender);
        return convertView;
    }
}
