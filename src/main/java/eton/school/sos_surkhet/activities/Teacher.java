/*
 * Runs the teacher's home screen: a navigation drawer whose rows swap fragments into one
 * container, a notification badge in the toolbar, and weekly class reminders. Setup in onInt reads
 * the saved login, builds the drawer, starts a notification-count service and fetches the
 * teacher's routine, turning each entry into a repeating alarm five minutes before the class. The
 * listener manager pushes counts to onDataGot, which updates the badge views created in
 * onCreateOptionsMenu. The options menu covers logout, which wipes the message database and saved
 * preferences, password change, and device registration, which posts the username and phone device
 * id. The isDestroyed flag lets the routine callback return early once the activity is gone.
 */
package eton.school.sos_surkhet.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.Model.HelpLiveo;
import br.liveo.interfaces.OnItemClickListener;
import br.liveo.interfaces.OnPrepareOptionsMenuLiveo;
import br.liveo.navigationliveo.NavigationLiveo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.dataBase.MessageDatabaseHandler;
import eton.school.sos_surkhet.fragments.fragments.Calender;
import eton.school.sos_surkhet.fragments.fragments.DashBoardTeacher;
import eton.school.sos_surkhet.fragments.fragments.ExamRoutine;
import eton.school.sos_surkhet.fragments.fragments.LocateMyBus;
import eton.school.sos_surkhet.fragments.fragments.MessageHistory;
import eton.school.sos_surkhet.fragments.fragments.MessageReceivers;
import eton.school.sos_surkhet.fragments.fragments.MyNotifications;
import eton.school.sos_surkhet.fragments.fragments.TeacherAttendance;
import eton.school.sos_surkhet.fragments.fragments.UploadMarks2;
import eton.school.sos_surkhet.services.AlarmReceiver;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationCountListeners;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationDataListenerManager;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Teacher extends NavigationLiveo implements OnItemClickListener, NotificationCountListeners {

    /**
     * Drawer rows in display order; their positions are the indexes onItemClick switches on.
     */
    private HelpLiveo mHelpLiveo;
    private String[] types;
    private TextView notifactionText;
    private ImageView notificationImg;
    /**
     * Copied from the "login" preferences in onInt, where a missing key yields "0"; deviceId is
     * set only at the end of onInt, after the phone-state permission check passes.
     */
    private String userId, role, username, deviceId;
    private PendingIntent pending_intent;
    private AlarmManager alarmManager;
    /**
     * Endpoint for device registration in makeJSONRequest; the local url variables in onInt and
     * getTeacherRoutine shadow this field.
     */
    private String url = URLS.registerDevice_url;
    private SpotsDialog alertDialog;
    private AlarmReceiver alarm;

    private AppUtills internetConnection;
    private MessageDatabaseHandler databaseHandler;
    /**
     * Kept so logout can stop the same notification service that onInt started.
     */
    private Intent serviceIntent;

    // When we leave the activity, pending request callbacks must not touch it
    private boolean isDestroyed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * Setup hook overridden from NavigationLiveo, run in this order: register for counts, route a
     * weak password, read login data, build the drawer, start the service and alarms, then read
     * the device id.
     */
    @Override
    public void onInt(Bundle savedInstanceState) {

        // Adding listeners for notifications
        NotificationDataListenerManager.getInstance().addDataGotListeners(this);

        // Get weak password status
        getWeakPasswordStatus();

        // Get the user data from the login preferences
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        String name = preferences.getString("name", "0");
        String address = preferences.getString("address", "0");
        String photoUri = preferences.getString("photoUrl", "0");
        role = preferences.getString("role", "0");
        userId = preferences.getString("userId", "0");
        // Stored as a string and parsed with Integer.parseInt for the drawer badge, so it must
        // hold digits.
        final String notificationCount = preferences.getString("unread_notifications", "0");

        username = preferences.getString("username", "0");

        internetConnection = new AppUtills(this);
        databaseHandler = new MessageDatabaseHandler(this);

        // Only an empty string selects the bundled picture; any other value, including the "0"
        // default, goes to Picasso, which shows the placeholder while loading.
        if (photoUri.equals("")) {
            this.userPhoto.setImageResource(R.drawable.profilepic);
        } else {
            // Loading the profile picture using Picasso library
            Picasso.with(this)
                    .load(photoUri)
                    .placeholder(R.drawable.profilepic)
                    .into(userPhoto);
        }

        this.userName.setText(name);
        this.userEmail.setText(address);
        this.userBackground.setImageResource(R.drawable.profileback);

        int count = Integer.parseInt(notificationCount);

        mHelpLiveo = new HelpLiveo();

        types = getResources().getStringArray(R.array.teacher_list);
        // The order of these adds fixes the positions: 0 calendar, 1 dashboard, 2 notifications
        // with the count badge, 3 message, 4 attendance, 5 exam, 6 vehicle, 7 exam marks.
        mHelpLiveo.add(this.getString(R.string.calendar), R.mipmap.ic_calendar);
        mHelpLiveo.add(this.getString(R.string.dashboard), R.mipmap.ic_dash);
        mHelpLiveo.add(this.getString(R.string.notifications), R.mipmap.ic_notification, count);
        mHelpLiveo.add(this.getString(R.string.message), R.mipmap.ic_envelop);
        mHelpLiveo.add(this.getString(R.string.dailyAttendance), R.mipmap.ic_bar);
        mHelpLiveo.add(this.getString(R.string.exam), R.mipmap.ic_hat);
        mHelpLiveo.add(this.getString(R.string.vehicle), R.mipmap.ic_vehicle);
        mHelpLiveo.add("Exam marks", R.mipmap.ic_report);

        // Only superadmin gets a ninth row, so position 8 in onItemClick is reachable only for
        // that role.
        if (role.equals("superadmin")) {
            mHelpLiveo.add("Message History", R.mipmap.ic_envelop);
        }

        // startingPosition(1) opens the drawer on the dashboard row.
        with(this)
                .startingPosition(1)
                .addAllHelpItem(mHelpLiveo.getHelp())
                .selectorCheck(R.color.colorPrimary)
                .colorItemDefault(R.color.black)
                .colorItemSelected(R.color.nliveo_purple_colorPrimary)
                .backgroundList(R.color.white)
                .colorLineSeparator(R.color.white)
                .colorItemSelected(R.color.white)
                .colorNameSubHeader(R.color.white)
                .colorLineSeparator(R.color.white)
                .removeFooter()
                .setOnClickUser(onClickPhoto)
                .setOnPrepareOptionsMenu(onPrepare)
                .build();

        // The notifications row (position 2) gets a flat toolbar and every other row elevation 15,
        // the same rule onItemClick applies.
        setElevationToolBar(getCurrentPosition() == 2 ? 0 : 15);

        // Starting the notification service
        String url = URLS.notificationCount_url + userId + "/" + role;
        // The URL is notificationCount_url + userId + "/" + role, e.g. base + "42/teacher", passed
        // as the intent's data URI for the service.
        serviceIntent = new Intent(this, NotRequestService.class);
        serviceIntent.setData(Uri.parse(url));
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        startService(serviceIntent);
        getTeacherRoutine();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Without the permission it shows a toast, asks with request code 112 and returns before
        // reading the device id; onRequestPermissionsResult handles the answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(this, "Please provide Permission to read your phone state", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 112);
            return;
        }
        deviceId = telephonyManager.getDeviceId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 112 matches the code passed to requestPermissions in onInt. On grant, finishing and
        // restarting with the same intent reruns onInt, which now passes the check and reads the
        // device id; a denial leaves the screen as it is.
        if (requestCode == 112) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finish();
                startActivity(getIntent());
            }
        }
    }

    /**
     * When the launching intent carries weakPassword=true, opens ChangePassword on top and passes
     * the flag on; this screen stays underneath.
     */
    private void getWeakPasswordStatus() {
        Intent intent = getIntent();
        boolean isWeakPassword = intent.getBooleanExtra("weakPassword", false);
        if (isWeakPassword) {
            Intent i = new Intent(this, ChangePassword.class);
            i.putExtra("weakPassword", true);
            startActivity(i);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Stays null for the dashboard case, so nothing is committed below for it.
        Fragment mFragment = null;
        FragmentManager mFragmentManager = getSupportFragmentManager();

        // Cases follow the drawer add order in onInt.
        switch (position) {
            case 0:
                mFragment = new Calender();
                break;

            case 1:
                // The dashboard goes through goToDashBoard, which returns before the back-stack
                // commit and the elevation update below.
                goToDashBoard();
                return;

            case 2:
                mFragment = new MyNotifications();
                break;

            case 3:
                mFragment = new MessageReceivers();
                break;

            case 4:
                mFragment = new TeacherAttendance();
                break;

            case 5:
                mFragment = new ExamRoutine();
                break;

            case 6:
                mFragment = new LocateMyBus();
                break;

            case 7:
                mFragment = new UploadMarks2();
                break;

            case 8:
                mFragment = new MessageHistory();
        }

        if (mFragment != null) {
            // Each of these rows replaces the container under the tag "tag" and is pushed on the
            // back stack, so Back returns to the previous fragment.
            mFragmentManager.beginTransaction().replace(R.id.container, mFragment, "tag").addToBackStack(null).commit();
        }

        setElevationToolBar(position == 2 ? 0 : 15);
    }

    /**
     * Shows the teacher dashboard; committed without addToBackStack, so Back does not step back to
     * it.
     */
    private void goToDashBoard() {

        DashBoardTeacher dashBoardTeacher = new DashBoardTeacher();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, dashBoardTeacher);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_parent, menu);
        // The badge views live in the notification item's action layout; onDataGot writes to
        // notifactionText, so it relies on this method having run.
        final MenuItem menuItem = menu.findItem(R.id.action_notification_parent);
        RelativeLayout actionView = (RelativeLayout) menuItem.getActionView();
        notifactionText = (TextView) actionView.findViewById(R.id.badge_textView);
        notificationImg = (ImageView) actionView.findViewById(R.id.hotlist_bell);

        notificationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNotification();
            }
        });

        notifactionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNotification();
            }
        });

        // Hidden until onDataGot delivers a count other than "0".
        notifactionText.setVisibility(View.GONE);
        return true;
    }

    /**
     * Fetches the routine for userId on its own Volley queue and, for each entry, schedules a
     * weekly RTC_WAKEUP broadcast to AlarmReceiver five minutes before the start time; network
     * errors are ignored and a JSON error ends the loop at that entry.
     */
    private void getTeacherRoutine() {
        // One Intent serves every entry; its extras are overwritten in each pass before that
        // entry's PendingIntent is built with FLAG_UPDATE_CURRENT.
        Intent myIntent = new Intent(this, AlarmReceiver.class);
        RequestQueue queue = Volley.newRequestQueue(this);
        alertDialog = new SpotsDialog(this, R.style.CustomLoading);
        String url = URLS.getTeacherRoutine + userId;
        Log.d("URLSSS", url);
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (isDestroyed) {
                            return;
                        }
                        Log.d("responseState", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Each element of "data" must hold subject, teacher, start_time as
                            // "HH:mm:ss", day, class_name and section_name; a missing key throws
                            // JSONException.
                            JSONArray array = object.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject routineEntry = array.getJSONObject(i);

                                String subject = routineEntry.getString("subject");
                                String teacher = routineEntry.getString("teacher");
                                String startTime = routineEntry.getString("start_time");
                                String day = routineEntry.getString("day");
                                String className = routineEntry.getString("class_name");
                                String sectionName = routineEntry.getString("section_name");


                                int alarmDay = calculateDaytoInt(day);


                                //subtracting the 5 min from 'start min' to show
                                DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm:ss");
                                // The pattern carries no date, so Joda fills in 1970-01-01 in the
                                // default zone; only the clock fields are used later.
                                DateTime time = formatter.parseDateTime(startTime);
                                long millis = time.getMillis();
                                //minusing the 5mins from actual millis
                                long millis1 = millis - 300000;

                                //changing into date format
                                Calendar cal = new GregorianCalendar();
                                cal.setTimeInMillis(millis1);
                                // cal2 starts at the current moment and takes the weekday from the
                                // routine and the clock from the shifted time; a Monday 14:00:00
                                // entry becomes Monday of the current week at 13:55:00.
                                Calendar cal2 = new GregorianCalendar();

                                //setting the day
                                cal2.set(Calendar.DAY_OF_WEEK, alarmDay);
                                cal2.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                                cal2.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                                cal2.set(Calendar.SECOND, cal.get(Calendar.SECOND));
                                cal2.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
                                cal2.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
                                cal2.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));

                                Log.d("hour", String.valueOf(cal2.get(Calendar.HOUR_OF_DAY)));
                                Log.d("minute", String.valueOf(cal2.get(Calendar.MINUTE)));
                                Log.d("month", String.valueOf(cal2.get(Calendar.MONTH)));
                                Log.d("date", String.valueOf(cal2.get(Calendar.DATE)));
                                Log.d("alaram", alarmDay + "");
                                // If that moment has already passed, it moves one week ahead so
                                // the first trigger lies in the future; on a Tuesday, a Monday
                                // 13:55 slot first fires the following Monday.
                                if (cal2.getTimeInMillis() < System.currentTimeMillis()) cal2.add(Calendar.WEEK_OF_YEAR, 1);
                                myIntent.putExtra("extra", "yes");
                                myIntent.putExtra("subject", subject);
                                myIntent.putExtra("start", startTime);
                                myIntent.putExtra("classname", className);

                                // Request code i keeps each entry's PendingIntent distinct, and on
                                // a later run the same index with an equal intent updates that
                                // alarm instead of adding another.
                                pending_intent = PendingIntent.getBroadcast(Teacher.this, i, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                // The interval 7 × 24 × 60 × 60 × 1000 is 604,800,000 ms, one
                                // week.
                                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal2.getTimeInMillis(), 7 * 24 * 60 * 60 * 1000L, pending_intent);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }

        );


        queue.add(request);


    }

    /**
     * Maps exact English day names such as "Monday" to Calendar constants, Sunday being 1 and
     * Saturday 7; any other spelling or case leaves 0.
     */
    private int calculateDaytoInt(String dayName) {

        int day = 0;
        switch (dayName) {
            case "Sunday":
                day = Calendar.SUNDAY;
                break;
            case "Monday":
                day = Calendar.MONDAY;
                break;
            case "Tuesday":
                day = Calendar.TUESDAY;
                break;
            case "Wednesday":
                day = Calendar.WEDNESDAY;
                break;
            case "Thursday":
                day = Calendar.THURSDAY;
                break;
            case "Friday":
                day = Calendar.FRIDAY;
                break;
            case "Saturday":
                day = Calendar.SATURDAY;
                break;
        }
        return day;
    }

    /**
     * The drawer's menu-preparation callback has an empty body, so drawer changes leave the
     * options menu untouched.
     */
    private OnPrepareOptionsMenuLiveo onPrepare = new OnPrepareOptionsMenuLiveo() {
        @Override
        public void onPrepareOptionsMenu(Menu menu, int position, boolean visible) {
        }
    };

    /**
     * Tapping the user header in the drawer only closes the drawer.
     */
    private View.OnClickListener onClickPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeDrawer();
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opened from the toolbar bell or badge; unlike the drawer row, it sets the title
     * "Notifications" and leaves the toolbar elevation alone.
     */
    private void goNotification() {
        MyNotifications notifications = new MyNotifications();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, notifications);
        transaction.addToBackStack(null);
        transaction.commit();
        setTitle("Notifications");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logout goes ahead only online; offline it shows a toast and keeps all local data.
        if (id == R.id.action_logout) {
            //this means internet is not available
            if (!internetConnection.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.noInternet, Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }

            // Stops the count service first, then deletes the stored messages and preference
            // files, then opens Login and finishes so Back cannot return here.
            stopService(serviceIntent);
            databaseHandler.deleteAll();
            SharedPreferences spLogin = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor_login = spLogin.edit();
                editor_login.clear();
                editor_login.apply();

                // Clearing the name preferences
                SharedPreferences spName = getSharedPreferences("name", MODE_PRIVATE);
                SharedPreferences.Editor editor_name = spName.edit();
                editor_name.clear();
                editor_name.apply();

                // The exam, notice and notification files get "0" written rather than being
                // cleared, the same value the getString calls in this code use as their "nothing
                // stored" default.
                SharedPreferences spExam = getSharedPreferences("exam", MODE_PRIVATE);
                SharedPreferences.Editor editor_exam = spExam.edit();
                editor_exam.putString("data", "0");
                editor_exam.apply();

                SharedPreferences spNotice = getSharedPreferences("notice", MODE_PRIVATE);
                SharedPreferences.Editor editor_notice = spNotice.edit();
                editor_notice.putString("notice", "0");
                editor_notice.apply();

                SharedPreferences spExamRoutine = getSharedPreferences("examRoutine", MODE_PRIVATE);
                SharedPreferences.Editor editor_examRoutine = spExamRoutine.edit();
                editor_examRoutine.clear();
                editor_examRoutine.apply();

                SharedPreferences spNotifications = getSharedPreferences("notification", MODE_PRIVATE);
                SharedPreferences.Editor editor_Notification = spNotifications.edit();
                editor_Notification.putString("notification", "0");
                editor_Notification.apply();

                SharedPreferences spReciveList = getSharedPreferences("receiverList", MODE_PRIVATE);
                SharedPreferences.Editor editor_receiverList = spReciveList.edit();
                editor_receiverList.clear();
                editor_receiverList.apply();

                SharedPreferences spSubject = getSharedPreferences("subject", MODE_PRIVATE);
                SharedPreferences.Editor editor_subject = spSubject.edit();
                editor_subject.clear();
                editor_subject.apply();

                SharedPreferences spTeacherList = getSharedPreferences("teacherList", MODE_PRIVATE);
                SharedPreferences.Editor editor_teacherList = spTeacherList.edit();
                editor_teacherList.clear();
                editor_teacherList.apply();

                SharedPreferences spteacherHistList = getSharedPreferences("teacherHistoryList", MODE_PRIVATE);
                SharedPreferences.Editor editor_teacherHistList = spteacherHistList.edit();
                editor_teacherHistList.clear();
                editor_teacherHistList.apply();

                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
                finish();
                return true;
        } else if (id == R.id.action_changePassword) {

            Intent intent = new Intent(this, ChangePassword.class);
            startActivity(intent);

        } else if (id == R.id.action_registerDevice) {

            // Registers this phone against the logged-in username on the server.
            makeJSONRequest();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * POSTs username and imei as form parameters under a loading dialog and toasts whether the
     * reply's status is "success"; the dialog is dismissed after a reply, even unparseable JSON,
     * and on a network error.
     */
    private void makeJSONRequest() {

        alertDialog = new SpotsDialog(this, R.style.CustomLoading);
        alertDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RESPONSE LOGIN", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            if (status.equals("success")) {
                                Toast.makeText(Teacher.this, R.string.deviceRegistered, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Teacher.this, "Something went wrong. Try again.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        alertDialog.dismiss();

                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alertDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("username", username);
                parameters.put("imei", deviceId);

                return parameters;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns an empty map, so the request adds no extra headers of its own.
                Map<String, String> headers = new HashMap<>();

                return headers;
            }
        };

        // Sent through the app-wide queue with tag "json_obj_req", unlike the routine fetch, which
        // creates its own queue.
        AppController.getInstance().addToRequestQueue(stringRequest, "json_obj_req");

    }

    @Override
    public void onDataGot(String data) {
        if (data.equals("0")) {
            notifactionText.setVisibility(View.GONE);
        } else {
            notifactionText.setVisibility(View.VISIBLE);
            notifactionText.setText(data);
        }
    }
}
