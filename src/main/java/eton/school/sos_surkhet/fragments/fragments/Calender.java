/*
 * _calendar, month and year hold the month on screen. showNext and showPrevious step month and
 * year, and setGridCellAdapterToDate builds a new CalenderAdapter over eventsList for that month.
 * The adapter gets this fragment and the events list view, and day cells send their touches to
 * onTouch, where the gesture detector turns horizontal flings into month changes. fillList shows a
 * given day's events below the grid. A network check in onCreateView guards the one remote
 * request, and onDestroy sets the flag that makes a late reply return early.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eton.school.sos_surkhet.DTOs.EventDetailDto;
import eton.school.sos_surkhet.DTOs.EventsDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.CalenderAdapter;
import eton.school.sos_surkhet.adapters.EventDetailAdapter;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.dataBase.DatabaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.SetDate;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Month grid of events read from the local database. Arrows or a horizontal fling change the
 * month. On success, the remote calendar JSON is handed to AppUtills.parseCalenderJson and the
 * shown month is drawn again with the stored events.
 */
public class Calender extends Fragment implements View.OnTouchListener {

    private CalendarView calendar;
    /**
     * Full month name and four-digit year, used for the header label.
     */
    private final static String dateTemplate = "MMMM yyyy";
    private String dayString;
    private String monthString;
    /**
     * Text of the last successful response, passed to the parser.
     */
    private String responseString;
    private View rootView;
    private ListView listViewEvents;
    DatabaseHandler db;
    private AppUtills internetConnection;

    HashMap<String, Integer> map = new HashMap<String, Integer>();

    private GridView calendarView;
    private CalenderAdapter adapter;
    private GestureDetector gestureDetector;

    // Current displayed month
    private Calendar _calendar;
    private int day;
    /**
     * month runs 1–12, unlike the 0-based Calendar.MONTH; the adapter and the step methods use
     * this 1-based form.
     */
    private int month, year;
    // Internal components
    private CustomTextView currentMonth;
    private ImageView prevMonth;
    private ImageView nextMonth;
    private CustomTextView textViewToday;
    List<EventsDto> eventsList = new ArrayList<>();

    // Volley
    private String tag_json_obj = "json_obj_req";

    /**
     * Set in onDestroy; the response listener returns at once when it is true.
     */
    private boolean activityDestroyed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // month text shown after "Today"

        SetDate setNepaliMonth = new SetDate(getActivity());
        // The month text comes from SetDate and is shown after "Today" in textViewToday.
        monthString = setNepaliMonth.setMonth();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        getActivity().setTitle("Calender");

        setupCalender();

        listViewEvents = (ListView) rootView.findViewById(R.id.listViewEvents);
        textViewToday = (CustomTextView) rootView.findViewById(R.id.textViewTodayCal);
        textViewToday.setText("Today"+", "+monthString);


        internetConnection = new AppUtills(getActivity());

        // Without a network the request is skipped, and the grid shows only the events already in
        // the database.
        if (internetConnection.isNetworkAvailable(getActivity())) {
            makeJSONRequest();
        }



        return rootView;
    }

    private void setupCalender() {
        // Get current instance of calendar type
        _calendar = Calendar.getInstance(Locale.getDefault());
        // Adding 1 turns Calendar's 0-based month into the 1-based form kept in month.
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);


        // Assign views of prev month, current month, next month
        prevMonth = (ImageView) rootView.findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPrevious();

            }
        });

        currentMonth = (CustomTextView) rootView.findViewById(R.id.currentMonth);
        currentMonth.setText(DateFormat.format(dateTemplate,
                _calendar.getTime()));


        nextMonth = (ImageView) rootView.findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNext();

            }
        });

        // Fetch events from database
        db = new DatabaseHandler(getActivity());
        // Events are read once here and read again only after a successful response.
        eventsList = db.getAllEvents();


        // Set the adapter and gesture detector
        calendarView = (GridView) rootView.findViewById(R.id.calendar);
        gestureDetector = new GestureDetector(getActivity(), new GestureListener());
        adapter = new CalenderAdapter(getActivity(), R.id.calendar_day_gridcell, month, year, eventsList, listViewEvents, Calender.this);

        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);

    }

    // setting the gridcell adapter to the date
    private void setGridCellAdapterToDate(int month, int year) {
        // The adapter is rebuilt for the new month and gets the current eventsList, so freshly
        // stored events appear.
        adapter = new CalenderAdapter(getActivity(), R.id.calendar_day_gridcell, month, year, eventsList, listViewEvents,Calender.this);
        // Converts back to Calendar's 0-based month, on its first day so that a shorter month does
        // not roll over into the next one.
        _calendar.set(year, month - 1, 1);
        currentMonth.setText(DateFormat.format(dateTemplate,
                _calendar.getTime()));
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);

    }

    public void showNext() {
        // Hides the day list and label, which belong to the day picked in the previous month;
        // month 12 wraps to 1 of the next year, e.g. 12/2075 becomes 1/2076.
        listViewEvents.setVisibility(View.GONE);
        textViewToday.setVisibility(View.GONE);
        if (this.month > 11) {
            this.month = 1;
            this.year++;
        } else
            this.month++;
        setGridCellAdapterToDate(month, year);

    }

    /**
     * Hides the same views as showNext; month 1 wraps to 12 of the previous year.
     */
    public void showPrevious() {
        textViewToday.setVisibility(View.GONE);

        listViewEvents.setVisibility(View.GONE);

        if (this.month <= 1) {
            this.month = 12;
            this.year--;
        } else
            this.month--;
        setGridCellAdapterToDate(month, year);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        activityDestroyed = true;
    }

    /**
     * Queued on the shared AppController queue under tag_json_obj.
     */
    private void makeJSONRequest() {


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URLS.calendar_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if(activityDestroyed){
                            return;
                        }

                        responseString = response.toString();
                        try {

                            String status = response.getString("status");

                            // Only a "success" status stores events and redraws; any other status
                            // leaves the grid as it is.
                            if (status.equals("success")) {

                                AppUtills appUtills = new AppUtills(getActivity());

                                appUtills.parseCalenderJson(responseString);
                                // Read again after parsing so that the redraw of the shown month
                                // (not the current one) uses the stored events.
                                eventsList = db.getAllEvents();
                                setGridCellAdapterToDate(month, year);
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);

    }

    /**
     * The label shows monthString and day; an empty list hides the events view, and otherwise a
     * new adapter is set on it.
     */
    public void fillList(List<EventDetailDto> eventsList, String monthString, String day) {

        textViewToday.setVisibility(View.VISIBLE);
        textViewToday.setText(monthString+" "+day);

        int size = eventsList.size();

        if(size == 0){
            listViewEvents.setVisibility(View.GONE);
        }else {
            listViewEvents.setVisibility(View.VISIBLE);
            EventDetailAdapter eventDetailAdapter = new EventDetailAdapter(getActivity(), eventsList);
            listViewEvents.setAdapter(eventDetailAdapter);
        }


    }

    /**
     * Each day cell hands its touches here (CalenderAdapter); returning false leaves the cell its tap.
     */
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }


    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum horizontal distance in pixels and speed in pixels per second for a fling to
         * change the month.
         */
        private static final int SWIPE_THRESHOLD = 50;
        private static final int SWIPE_VELOCITY_THRESHOLD = 50;

        @Override
        public boolean onDown(MotionEvent e) {
            // The whole gesture reaches the detector through onTouch, whatever this returns.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            boolean result = false;
            try {
                // A fling changes the month only when the horizontal move is larger than the
                // vertical one and passes both thresholds. A rightward move (diffX > 0) shows the
                // previous month and a leftward one shows the next, e.g. x from 300 to 100 with a
                // small y change gives −200 and the next month.
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD
                            && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            showPrevious();
                        } else {
                            showNext();
                        }
                    }
                }
                // The fling is reported as handled even when the month does not change; an
                // exception leaves result false.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

    }


}
