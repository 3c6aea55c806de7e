/*
 * Hosts the student's main screen: a NavigationLiveo drawer with thirteen entries, each of which
 * replaces the fragment in R.id.container or starts another activity. onInt, overridden from
 * NavigationLiveo, reads the cached profile from the "login" preferences, fills the drawer header,
 * and builds the menu. It also starts NotRequestService with a notification-count URL and reads
 * the device ID once READ_PHONE_STATE is granted. The activity registers with
 * NotificationDataListenerManager, so counts reach onDataGot, which updates the toolbar badge
 * built in onCreateOptionsMenu. The options menu handles logout, which resets cached preference
 * files, a password change, and device registration, which posts the username and device ID to the
 * server.
 */
package eton.school.sos_surkhet.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.fragments.fragments.Assignment;
import eton.school.sos_surkhet.fragments.fragments.AttendenceWebView;
import eton.school.sos_surkhet.fragments.fragments.Calender;
import eton.school.sos_surkhet.fragments.fragments.DashBoardStudent;
import eton.school.sos_surkhet.fragments.fragments.ExamRoutine;
import eton.school.sos_surkhet.fragments.fragments.Library;
import eton.school.sos_surkhet.fragments.fragments.LocateMyBus;
import eton.school.sos_surkhet.fragments.fragments.MessageReceivers;
import eton.school.sos_surkhet.fragments.fragments.MyNotifications;
import eton.school.sos_surkhet.fragments.fragments.PDRFragment;
import eton.school.sos_surkhet.fragments.fragments.Routine;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationCountListeners;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationDataListenerManager;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Student extends NavigationLiveo implements OnItemClickListener, NotificationCountListeners {

    /**
     * The badge text inside the notification action view. It is assigned in onCreateOptionsMenu
     * and shown or hidden by onDataGot.
     */
    private TextView notifactionText;
    private ImageView notificationImg;
    private AppUtills internetConnection;
    private HelpLiveo mHelpLiveo;
    private String[] types;
    private SpotsDialog alertDialog;
    private String username;
    /**
     * The endpoint that makeJSONRequest posts the device registration to.
     */
    private String url = URLS.registerDevice_url;
    /**
     * Assigned in onInt only when READ_PHONE_STATE is already granted. makeJSONRequest sends it as
     * the "imei" form parameter.
     */
    private String deviceId;
    /**
     * Kept in a field so that logout can stop the same service that onInt started.
     */
    private Intent mServiceIntent;
    /**
     * Set in onDestroy. The registration response handler returns early once this is true.
     */
    private boolean activityClosed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    public void onInt(Bundle savedInstanceState) {

        // This registration is how onDataGot receives the unread counts that drive the toolbar
        // badge.
        NotificationDataListenerManager.getInstance().addDataGotListeners(this);
        // If the login step flagged a weak password, ChangePassword opens on top while this screen
        // keeps building underneath.
        getWeakPasswordStatus();

        // Each value is read with "0" as the default when its key is absent, for example after the
        // logout path has cleared this file.
        SharedPreferences loginRef = getSharedPreferences("login", Context.MODE_PRIVATE);
        String name = loginRef.getString("name", "0");
        username = loginRef.getString("username", "0");
        String className = loginRef.getString("class_name", "0");
        String photoUrl = loginRef.getString("photoUrl", "0");
        String notificationCount = loginRef.getString("unread_notifications", "0");
        String userId = loginRef.getString("userId", "0");
        String role = loginRef.getString("role", "0");

        internetConnection = new AppUtills(this);

        // An empty photo URL shows the bundled profile picture. Any other value is loaded by
        // Picasso, with the same picture as a placeholder while it loads.
        if (photoUrl.equals("")) {
            this.userPhoto.setImageResource(R.drawable.profilepic);
        } else {
            Picasso.with(this).load(photoUrl).placeholder(R.drawable.profilepic).into(this.userPhoto);
        }

        this.userName.setText(name);
        this.userEmail.setText(className);
        this.userBackground.setImageResource(R.drawable.profileback);

        // The stored count must be numeric text, or parseInt throws NumberFormatException. The
        // default "0" gives a badge count of 0 on the notifications entry.
        int unreadNotification = Integer.parseInt(notificationCount);

        // HEADER ICONS FOR NAVIGATION LIST
        mHelpLiveo = new HelpLiveo();
        // The order of these items fixes the positions that onItemClick switches on, from 0
        // (calendar) through 12 (daily report). Adding, removing or moving an item means updating
        // that switch too.
        types = getResources().getStringArray(R.array.student_list);
        // The order of these items fixes the positions that onItemClick switches on: 0 calendar
        // through 12 daily report. Adding, removing or moving an item means updating that switch too.
        mHelpLiveo.add(getString(R.string.calendar), R.mipmap.ic_calendar);
        mHelpLiveo.add(getString(R.string.dashboard), R.mipmap.ic_dash);
        mHelpLiveo.add(getString(R.string.dailyRoutine), R.mipmap.ic_book);
        mHelpLiveo.add(getString(R.string.dailyAttendance), R.mipmap.ic_bar);
        mHelpLiveo.add(getString(R.string.assignment), R.mipmap.ic_pencil);
        mHelpLiveo.add(getString(R.string.library), R.mipmap.ic_library);
        mHelpLiveo.add(getString(R.string.exam), R.mipmap.ic_hat);
        mHelpLiveo.add(getString(R.string.progressReport), R.mipmap.ic_report);
        mHelpLiveo.add(getString(R.string.notifications), R.mipmap.ic_notification, unreadNotification);
        mHelpLiveo.add(getString(R.string.fees), R.mipmap.ic_dollar);
        mHelpLiveo.add(getString(R.string.vehicle), R.mipmap.ic_vehicle);
        mHelpLiveo.add(getString(R.string.message), R.mipmap.ic_envelop);
        mHelpLiveo.add(getString(R.string.dailyReport), R.mipmap.ic_book);

        with(this)
                .startingPosition(1) //Starting position in the list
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

        // Position 2 (daily routine) gets a flat toolbar and every other position gets elevation
        // 15. Starting at position 1 therefore gives 15.
        setElevationToolBar(getCurrentPosition() != 2 ? 15F : 0F);


        // The URL is the base plus userId, "/", and role: userId "42" with role "student" ends in
        // "42/student". The service receives it as the intent's data URI.
        String notificationApi = URLS.notificationCount_url + userId + "/" + role;
        mServiceIntent = new Intent(this, NotRequestService.class);
        mServiceIntent.setData(Uri.parse(notificationApi));
        startService(mServiceIntent);

        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

        // Request code 112 must match the case in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Please provide Permission to read your phone state", Toast.LENGTH_SHORT).show();
            // Ask for the runtime permission; the activity restarts once it is granted
            ActivityCompat.requestPermissions(Student.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 112);
        } else {
            // Reached only when the permission is already held, so deviceId is set on this pass
            // or, after a grant, on the restarted one.
            deviceId = telephonyManager.getDeviceId();
        }
    }

    private void getWeakPasswordStatus() {
        // The extra defaults to false, so ordinary launches skip the redirect.
        boolean weakPassword = getIntent().getBooleanExtra("weakPassword", false);
        if (weakPassword) {
            Intent intent = new Intent(this, ChangePassword.class);
            intent.putExtra("weakPassword", true);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 112:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Finishing and restarting with the same intent runs onInt again, this time
                    // with the permission held, so deviceId gets set. A weakPassword extra in that
                    // intent opens ChangePassword again.
                    finish();
                    startActivity(getIntent());
                }
                // A denial or a cancelled request, which gives an empty result array, does nothing
                // further, and deviceId keeps its current value.
                return;
        }
    }


    @Override
    public void onItemClick(int position) {
        // mFragment stays null for entries that start an activity (7 and 9) and for the dashboard
        // (1), which handles its own transaction. In those cases the replacement below is skipped.
        Fragment mFragment = null;
        FragmentManager mFragmentManager = getSupportFragmentManager();
        switch (position) {
            case 0:
                mFragment = new Calender();
                break;
            case 1:
                // This case returns before the elevation update below. The dashboard replacement
                // is also not added to the back stack.
                goToDashBoard();
                return;
            case 2:
                mFragment = new Routine();
                break;
            case 3:
                mFragment = new AttendenceWebView();
                break;
            case 4:
                mFragment = new Assignment();
                break;
            case 5:
                mFragment = new Library();
                break;
            case 6:
                mFragment = new ExamRoutine();
                break;
            case 7:
                // Only an activity starts here, so the current fragment in the container stays in
                // place underneath.
                Intent i = new Intent(Student.this, GenerateReportActivity.class);
                startActivity(i);
                break;
            case 8:
                mFragment = new MyNotifications();
                break;
            case 9:
                Intent intent = new Intent(Student.this,BillingActivity.class);
                startActivity(intent);
                break;
            case 10:
                mFragment = new LocateMyBus();
                break;
            case 11:
                mFragment = new MessageReceivers();
                break;
            case 12:
                mFragment = new PDRFragment();
                break;
            default:
                break;
        }

        if (mFragment != null) {
            // Adding to the back stack lets Back return to the previous fragment instead of
            // leaving the activity.
            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).addToBackStack(null).commit();
        }

        // This applies the same elevation rule as onInt: 0 for the routine entry, 15 otherwise.
        setElevationToolBar(position != 2 ? 15F : 0F);
    }

    private void goToDashBoard(){
        Fragment mFragment = new DashBoardStudent();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
    }

    /**
     * This handler does nothing; the builder in onInt only registers it.
     */
    private OnPrepareOptionsMenuLiveo onPrepare = new OnPrepareOptionsMenuLiveo() {
        @Override
        public void onPrepareOptionsMenu(Menu menu, int position, boolean visible) {
        }
    };

    private View.OnClickListener onClickPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the header photo only closes the drawer.
            closeDrawer();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_parent, menu);

        final MenuItem menu_notification = menu.findItem(R.id.action_notification_parent);

        // The cast requires the action view of action_notification_parent in menu_parent to be a
        // RelativeLayout that contains badge_textView and hotlist_bell.
        RelativeLayout rl_notification = (RelativeLayout) menu_notification.getActionView();
        notifactionText = (TextView) rl_notification.findViewById(R.id.badge_textView);
        notificationImg = (ImageView) rl_notification.findViewById(R.id.hotlist_bell);

        notificationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNotification();
            }
        });
        // The badge is clickable as well, so a tap on either the bell or the count opens
        // notifications.
        notifactionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNotification();
            }
        });


        // The badge starts hidden and becomes visible when onDataGot reports a count other than
        // "0".
        notifactionText.setVisibility(View.GONE);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private void goNotification() {
        Fragment mFragment = new MyNotifications();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        mFragmentManager.beginTransaction().replace(R.id.container, mFragment).addToBackStack(null).commit();
        // This path bypasses the drawer, so the title is set here by hand.
        setTitle("Notifications");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_logout) {
            // Logout needs a network connection. Offline, it shows a toast and falls through to
            // the superclass handler.
            if (AppUtills.isNetworkAvailable(Student.this)) {
                // The notification-count service is stopped before the login data it was started
                // with is cleared.
                stopService(mServiceIntent);
                SharedPreferences loginRef = getSharedPreferences("login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = loginRef.edit();
                // The login file is cleared entirely. The exam, notice, assignment and
                // notification files get a "0" written under one key, while the rest below are
                // cleared.
                editor.clear();
                editor.apply();

                SharedPreferences examRef = getSharedPreferences("exam", Context.MODE_PRIVATE);
                SharedPreferences.Editor examEd = examRef.edit();
                examEd.putString("data", "0");
                examEd.apply();

                SharedPreferences noticeRef = getSharedPreferences("notice", Context.MODE_PRIVATE);
                SharedPreferences.Editor noticeEd = noticeRef.edit();
                noticeEd.putString("notice", "0");
                noticeEd.apply();

                SharedPreferences assignmentRef = getSharedPreferences("assignment", Context.MODE_PRIVATE);
                SharedPreferences.Editor assignmentEd = assignmentRef.edit();
                assignmentEd.putString("assignment", "0");
                assignmentEd.apply();

                SharedPreferences resultRef = getSharedPreferences("result", Context.MODE_PRIVATE);
                SharedPreferences.Editor resultEd = resultRef.edit();
                resultEd.clear();
                resultEd.apply();

                SharedPreferences examRoutineRef = getSharedPreferences("examRoutine", Context.MODE_PRIVATE);
                SharedPreferences.Editor examRoutineEd = examRoutineRef.edit();
                examRoutineEd.clear();
                examRoutineEd.apply();

                SharedPreferences feesRef = getSharedPreferences("fees", Context.MODE_PRIVATE);
                SharedPreferences.Editor feesEd = feesRef.edit();
                feesEd.clear();
                feesEd.apply();

                SharedPreferences libraryRef = getSharedPreferences("library", Context.MODE_PRIVATE);
                SharedPreferences.Editor libraryEd = libraryRef.edit();
                libraryEd.clear();
                libraryEd.apply();

                SharedPreferences notificationRef = getSharedPreferences("notification", Context.MODE_PRIVATE);
                SharedPreferences.Editor notificationEd = notificationRef.edit();
                notificationEd.putString("notification", "0");
                notificationEd.apply();

                SharedPreferences routineRef = getSharedPreferences("routine", Context.MODE_PRIVATE);
                SharedPreferences.Editor routineEd = routineRef.edit();
                routineEd.clear();
                routineEd.apply();


                Intent intent = new Intent(Student.this, Login.class);
                startActivity(intent);
                Student.this.finish();
                // Returning true here consumes the item, so the superclass handler is not called
                // for logout.
                return true;

            } else {
                Toast.makeText(Student.this, R.string.noInternet, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_changePassword) {
            Intent intent = new Intent(Student.this, ChangePassword.class);
            startActivity(intent);
        } else if (id == R.id.action_registerDevice) {
            // Registration runs asynchronously, and the method continues to the superclass call
            // below.
            makeJSONRequest();
        }

        return super.onOptionsItemSelected(item);
    }

    private void makeJSONRequest() {
        // The loading dialog stays up until the success or error listener dismisses it.
        alertDialog = new SpotsDialog(Student.this, R.style.CustomLoading);
        alertDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (activityClosed) {
                    return;
                }
                Log.d("RESPONSE LOGIN", response);
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    // Only a status of exactly "success" counts as registered; any other value
                    // shows the generic retry toast.
                    if (status.equals("success")) {
                        Toast.makeText(Student.this, R.string.deviceRegistered, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Student.this, "Something went wrong. Try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dismiss sits after the try/catch, so the dialog also closes when the
                // response is not valid JSON.
                alertDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alertDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("imei", deviceId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        // The request goes onto the shared AppController queue under the tag "json_obj_req".
        AppController.getInstance().addToRequestQueue(request, "json_obj_req");
    }

    @Override
    public void onDataGot(String count) {
        // The exact string "0" hides the badge. Any other value, for example "3", is shown as is.
        if (count.equals("0")) {
            notifactionText.setVisibility(View.GONE);
        } else {
            notifactionText.setVisibility(View.VISIBLE);
            notifactionText.setText(count);
        }
    }
}
