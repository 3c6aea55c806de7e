/*
 * Turns the moment this object was built into text (day of month with English month name, weekday
 * name) and counts days from a start date to an expiry date given as dd/MM/yyyy strings. The
 * Calendar is taken once in the constructor, so setMonth and setDay report that instant however
 * late they are called, and each call overwrites the shared month, day and date fields.
 * get_count_of_days does not touch those fields.
 */
package eton.school.sos_surkhet.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SetDate {


    private Calendar calendar;
    private Context context;

    private int monthIndex, dayNumber, weekDay;

    private String month, day, date;

    public SetDate(Context context) {
        this.context = context;
        //instance of calendar
        calendar = Calendar.getInstance();
    }



    //method to set month name and date

    public String setMonth() {


        //monthIndex from calendar instace
        monthIndex = calendar.get(Calendar.MONTH);
        // Calendar.DATE is the day of the month, and MONTH is zero-based, so index 2 with day 5
        // builds "5 March".
        dayNumber = calendar.get(Calendar.DATE);

        //check for month and assign name and also date for today's month
        if (monthIndex == 0) {
            month = "January";
        } else if (monthIndex == 1) {
            month = "February";
        } else if (monthIndex == 2) {
            month = "March";
        } else if (monthIndex == 3) {
            month = "April";
        } else if (monthIndex == 4) {
            month = "May";
        } else if (monthIndex == 5) {
            month = "June";
        } else if (monthIndex == 6) {
            month = "July";
        } else if (monthIndex == 7) {
            month = "August";
        } else if (monthIndex == 8) {
            month = "September";
        } else if (monthIndex == 9) {
            month = "October";
        } else if (monthIndex == 10) {
            month = "November";
        } else if (monthIndex == 11) {
            month = "December";
        }
        date = dayNumber + " " + month;
        return date;

    }

    //finding the current day
    public String setDay() {
        //weekday from calendar instance
        weekDay = calendar.get(Calendar.DAY_OF_WEEK);

        //check for day and assign same for today's day
        if (weekDay == 1) {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching this chain.
            day = "Sunday";
        } else if (weekDay == 2) {
            day = "Monday";
        } else if (weekDay == 3) {
            day = "Tuesday";
        } else if (weekDay == 4) {
            day = "Wednesday";
        } else if (weekDay == 5) {
            day = "Thursday";
        } else if (weekDay == 6) {
            day = "Friday";
        } else if (weekDay == 7) {
            day = "Saturday";

        }
        return day;
    }


    /**
     * Counting starts from the later of the start date and today, so a start date already past
     * makes this the number of days left until expiry.
     */
    public String get_count_of_days(String Created_date, String Expire_date) {
        //set date format
        SimpleDateFormat dateFormat =new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());


        Date joiningDate = null, expiredDate = null, today = null;
        try {
            joiningDate = dateFormat.parse(Created_date);
            expiredDate = dateFormat.parse(Expire_date);
            // Today is formatted and parsed back so its time of day is dropped and it compares to
            // the parsed dates at midnight.
            today = dateFormat.parse(dateFormat.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
            // If either string does not parse as dd/MM/yyyy, the result is "N.A" instead of a
            // count.
            return "N.A";
        }
        Calendar dateCalendar = Calendar.getInstance();

        int year_joining ,month_joining ,month_day_joining;

        // count from the later of the joining date and today
        if(joiningDate.after(today)){
             dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(joiningDate);
             year_joining = dateCalendar.get(Calendar.YEAR);
             month_joining = dateCalendar.get(Calendar.MONTH);
             month_day_joining = dateCalendar.get(Calendar.DAY_OF_MONTH);
        }else{
           dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(today);
             year_joining = dateCalendar.get(Calendar.YEAR);
             month_joining = dateCalendar.get(Calendar.MONTH);
             month_day_joining = dateCalendar.get(Calendar.DAY_OF_MONTH);
        }


        dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(expiredDate);
        int year_expire = dateCalendar.get(Calendar.YEAR);
        int month_expire = dateCalendar.get(Calendar.MONTH);
        int month_day_expire = dateCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar joining_date = Calendar.getInstance();
        Calendar expire_date = Calendar.getInstance();
        // clear() removes the hour, minute and second that getInstance() filled in, so both
        // calendars sit at midnight and their difference is whole days.
        joining_date.clear();
        joining_date.set(year_joining,month_joining,month_day_joining);

        expire_date.clear();
        expire_date.set(year_expire,month_expire,month_day_expire);

        // The millisecond difference is divided by 86,400,000 and cut toward zero, so an expiry
        // five days after the start gives "5 Days" and an expiry already past gives a negative
        // count.
        return (int) ((expire_date.getTimeInMillis() - joining_date.getTimeInMillis()) / (1000 * 60 * 60 * 24f)) +" Days";
    }

}
