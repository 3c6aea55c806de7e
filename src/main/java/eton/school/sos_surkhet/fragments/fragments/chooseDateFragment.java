/*
 * Shows a month calendar in a dialog as wide as the screen and half as tall. Tapping a day sends
 * that date at once and closes the dialog. The OK button sends the date held in calender, which
 * starts as today. Both paths pass the position read back from the arguments.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.imanoweb.calendarview.CalendarListener;
import com.imanoweb.calendarview.CustomCalendarView;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.task.listeners.DataListenerManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar dialog that reports the chosen date, formatted "MM/dd/yyyy", to DataListenerManager
 * together with the position given to the constructor, which keeps it in the fragment's arguments.
 */
@SuppressLint("ValidFragment")
public class chooseDateFragment extends DialogFragment{

    private CustomCalendarView calendarView;
    private Button ok;
    private String calender;
     /**
      * Read back from the arguments in onCreateView, so it survives the dialog being recreated.
      */
     private int postion;

    /**
     * Used when the framework recreates the dialog. Because onCreateView reads the arguments, an
     * instance made through this constructor needs arguments set before its view is created.
     */
    public chooseDateFragment() {
    }

    public chooseDateFragment (int postion) {
       Bundle arguments = new Bundle();
       arguments.putInt("postion", postion);
       setArguments(arguments);
    }

   //set custom height and width
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // E.g. a 1080x1920 screen gives a 1080x960 dialog.
            dialog.getWindow().setLayout(width, height/2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // inflating the layout.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        postion = getArguments().getInt("postion");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_theme);
        View v = inflater.inflate(R.layout.fragment_choose_date, container, false);
            calendarView = (CustomCalendarView) v.findViewById(R.id.datePicker);
            ok=(Button)v.findViewById(R.id.ok);
        // Initialize calendar with date
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());

        // Show Sunday as first day of week
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        calendarView.setShowOverflowDate(false);
        // Refresh calendar to show current date etc.
        calendarView.refreshCalendar(currentCalendar);


        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date(System.currentTimeMillis());
        // Defaults to today, so OK sends the current date when no day was tapped.
        calender=  new SimpleDateFormat("MM/dd/yyyy").format(date);

        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                calender=  dateFormat.format(date);;
                // A tap reports the date and closes the dialog straight away, so OK is not needed
                // after a tap.
                DataListenerManager.getInstance().callOnlineDataListeners(postion,calender);
                dismiss();
                Log.d("changeCalender",calender);
            }

            @Override
            public void onMonthChanged(Date date) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");


            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataListenerManager.getInstance().callOnlineDataListeners(postion,calender);
                dismiss();
            }
        });

            return v;
        }

}
