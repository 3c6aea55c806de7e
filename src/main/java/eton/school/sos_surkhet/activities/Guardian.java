/*
 * Runs the home screen a guardian sees after signing in. onInt reads the saved profile from the
 * "login" preferences and builds the navigation drawer. It also starts NotRequestService with a
 * notification-count URL and asks for phone-state permission so the device id can be read. Drawer
 * clicks either swap a fragment into R.id.container or launch a separate activity. The toolbar
 * badge is updated through onDataGot, because onInt registers this activity with
 * NotificationDataListenerManager. The menu offers logout, which stops the service and wipes the
 * message database and cached preferences, plus password change and a device-registration POST.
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
import eton.school.sos_surkhet.dataBase.MessageDatabaseHandler;
import eton.school.sos_surkhet.fragments.fragments.Assignment;
import eton.school.sos_surkhet.fragments.fragments.AttendenceWebView;
import eton.school.sos_surkhet.fragments.fragments.Calender;
import eton.school.sos_surkhet.fragments.fragments.DashboardGuardian;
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

/**
 * Main screen after a guardian signs in. It holds a drawer of twelve sections, a toolbar
 * notification badge fed through NotificationCountListeners, and a logout that wipes the local
 * caches.
 */
public class Guardian extends NavigationLiveo implements OnItemClickListener,NotificationCountListeners {
    private String[] types;
    private HelpLiveo mHelpLiveo;
    private AppUtills internetConnection;
    /**
     * Both values are filled in onInt and sent as form fields by makeJSONRequest; deviceId stays
     * null until READ_PHONE_STATE has been granted.
     */
    private String username, deviceId;
    private SpotsDialog alertDialog;
    private String url = URLS.registerDevice_url;
    private MessageDatabaseHandler handler;
    /**
     * Kept as a field so logout can pass the same intent to stopService.
     */
    private Intent mServiceIntent;
    /**
     * Set in onCreateOptionsMenu and written by onDataGot to show or hide the unread badge.
     */
    private TextView notifactionText;
    private ImageView notificationImg;
    /**
     * Set in onDestroy and checked by the registration response listener, so a reply that arrives
     * after the screen is destroyed shows no toast.
     */
    private boolean activityClosed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    public void onInt(Bundle savedInstanceState) {
        // Registration comes first, so count updates from the service can reach onDataGot.
        NotificationDataListenerManager.getInstance().addDataGotListeners(this);
        // May open ChangePassword on top of this screen before the drawer is even built.
        getWeakPasswordStatus();

        // Every read falls back to "0" when the key is missing.
        SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        String name = sp.getString("name", "0");
        username = sp.getString("username", "0");
        String address = sp.getString("address", "0");
        String photoUrl = sp.getString("photoUrl", "0");
        String count = sp.getString("unread_notifications", "0");
        String id = sp.getString("userId", "0");
        String role = sp.getString("role", "0");
        internetConnection = new AppUtills(Guardian.this);
        handler = new MessageDatabaseHandler(this);

        // Only an empty string selects the bundled picture; any other value, including the "0"
        // fallback, goes to Picasso, which shows the placeholder until the load completes.
        if (photoUrl.equals("")) {
            userPhoto.setImageResource(R.drawable.profilepic);
        } else {
            Picasso.with(this)
                    .load(photoUrl)
                    .placeholder(R.drawable.profilepic)
                    .into(userPhoto);
        }

        userName.setText(name);
        userEmail.setText(address);
        userBackground.setImageResource(R.drawable.profileback);

        //Creating Menus
        mHelpLiveo = new HelpLiveo();
        types = getResources().getStringArray(R.array.guardian_list);

        // The stored count must be a decimal string; with no saved value the "0" fallback gives a
        // badge of 0 on the notifications entry.
        int notificationCount = Integer.parseInt(count);

        // The order of these adds fixes the positions handled in onItemClick, from 0 for calendar
        // to 11 for daily report. Adding, removing or reordering an entry must be matched there.
        mHelpLiveo.add(getString(R.string.calendar),R.mipmap.ic_calendar);
        mHelpLiveo.add(getString(R.string.dashboard),R.mipmap.ic_dash);
        mHelpLiveo.add(getString(R.string.dailyRoutine),R.mipmap.ic_book);
        mHelpLiveo.add(getString(R.string.dailyAttendance),R.mipmap.ic_bar);
        mHelpLiveo.add(getString(R.string.assignment),R.mipmap.ic_pencil);
        mHelpLiveo.add(getString(R.string.library),R.mipmap.ic_library);
        mHelpLiveo.add(getString(R.string.progressReport),R.mipmap.ic_report);
        // This is the only entry that carries a count, shown beside the notifications item at
        // position 7.
        mHelpLiveo.add(getString(R.string.notifications),R.mipmap.ic_notification,notificationCount);
        mHelpLiveo.add(getString(R.string.message),R.mipmap.ic_envelop);
        mHelpLiveo.add(getString(R.string.fees),R.mipmap.ic_dollar);
        mHelpLiveo.add(getString(R.string.vehicle),R.mipmap.ic_vehicle);
        mHelpLiveo.add(getString(R.string.dailyReport),R.mipmap.ic_book);


        // Position 1 is the dashboard entry, so the screen opens on the dashboard.
        with(this).startingPosition(1) //Starting position in the list
                .addAllHelpItem(mHelpLiveo.getHelp())
                .selectorCheck(R.color.colorPrimary)
                .colorItemDefault(R.color.black)
                .colorItemSelected(R.color.nliveo_purple_colorPrimary)
                .backgroundList(R.color.white)
                .colorLineSeparator(R.color.white)
                .removeFooter()
                .colorItemSelected(R.color.white)
                .colorNameSubHeader(R.color.white)
                .colorLineSeparator(R.color.white)
                .setOnClickUser(onClickPhoto)
                .setOnPrepareOptionsMenu(onPrepare)
                .build();

        // The toolbar is flat (elevation 0) only at position 2, daily routine, and raised to 15
        // elsewhere; onItemClick applies the same rule.
        setElevationToolBar(getCurrentPosition() != 2 ? 15 : 0);

        // For example, id "42" and role "parent" give notificationCount_url followed by
        // "42/parent". The URL is passed to the service as the intent's data.
        String urlAddress = URLS.notificationCount_url +id+"/"+role;
        mServiceIntent = new Intent(this, NotRequestService.class);
        mServiceIntent.setData(Uri.parse(urlAddress));
        startService(mServiceIntent);

        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // Without the permission the user is told why, and a request with code 112 is made;
        // onRequestPermissionsResult handles the answer and deviceId stays unset meanwhile.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Please provide Permission to read your phone state", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 112 );
        }else{
            deviceId = telephonyManager.getDeviceId();
        }
    }


    /**
     * Reads the "weakPassword" extra from the launching intent (false when absent) and, if true,
     * opens ChangePassword with the same flag set.
     */
    private void getWeakPasswordStatus() {
        boolean weakPassword = getIntent().getBooleanExtra("weakPassword", false);
        if(weakPassword){
            Intent intent = new Intent(this,ChangePassword.class);
            intent.putExtra("weakPassword", true);
            startActivity(intent);
        }
    }

    /**
     * Only code 112 is handled. On a grant the activity finishes and restarts with its own intent,
     * so onInt runs again and now reads the device id. A denial or an empty result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 112: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Restart so the device id can be read
                    finish();
                    startActivity(getIntent());

                }
                return;
            }
        }
    }

    /**
     * An empty callback passed to the drawer builder; it changes nothing in the menu.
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

    /**
     * Maps a drawer position to its section, following the add order in onInt. For example,
     * position 2 loads Routine and leaves the toolbar flat. Positions 6 and 9 open
     * GenerateReportActivity and BillingActivity and leave mFragment null, so no transaction runs.
     * Position 1 returns early through goToDashBoard, skipping both the back stack and the
     * elevation update.
     */
    @Override
    public void onItemClick(int position){
        Fragment mFragment;
        FragmentManager mFragmentManager = getSupportFragmentManager();

        switch (position){
            case 0:
                mFragment = new Calender();
                break;
            case 1:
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
                Intent intent = new Intent(this,GenerateReportActivity.class);
                startActivity(intent);
                mFragment = null;
                break;
            case 7:
                mFragment = new MyNotifications();
                break;
            case 8:
                mFragment = new MessageReceivers();
                break;
            case 9:
                Intent intent2 = new Intent(this,BillingActivity.class);
                startActivity(intent2);
                mFragment = null;
                break;
            case 10:
                mFragment = new LocateMyBus();
                break;
            case 11:
                mFragment = new PDRFragment();
                break;
            default:
                mFragment = null;
                break;
        }

        if (mFragment != null){
            // Adding to the back stack lets Back return to the previous section rather than
            // leaving the screen.
            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).addToBackStack(null).commit();
        }

        // Also runs after positions 6 and 9, which open another activity.
        setElevationToolBar(position != 2 ? 15 : 0);
    }

    /**
     * Replaces the container without a back-stack entry, so the dashboard is never something Back
     * returns to.
     */
    private void goToDashBoard() {
            DashboardGuardian fragment = new DashboardGuardian();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The layout in menu_parent must give the notification item a RelativeLayout action view
        // holding badge_textView and hotlist_bell, or the cast and lookups below fail.
        getMenuInflater().inflate(R.menu.menu_parent, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_notification_parent);       // item
        final RelativeLayout actionView = (RelativeLayout) menuItem.getActionView();
        notifactionText = (TextView) actionView.findViewById(R.id.badge_textView);

        notificationImg = (ImageView) actionView.findViewById(R.id.hotlist_bell);
        // The bell and the badge both open the notifications fragment.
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

        // The badge starts hidden and is shown only when onDataGot reports a count other than "0".
        notifactionText.setVisibility(View.GONE);


        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Loads the same fragment as drawer position 7, but sets the title by hand because the drawer
     * selection is not changed.
     */
    private void goNotification(){
        MyNotifications notifications = new MyNotifications();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, notifications).addToBackStack(null).commit();
        setTitle("Notifications");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logout needs a network connection; offline, only a toast is shown and no local data is
        // touched.
        if (id == R.id.action_logout) {
            boolean internet = AppUtills.isNetworkAvailable(this);
            if (internet) {

                // Stops the service started in onInt with the same intent it was given.
                stopService(mServiceIntent);
                // Clears the local message database through MessageDatabaseHandler.
                handler.deleteAll();

                // Some stores are cleared fully, while "exam", "notice" and "notification" keep
                // their key with the value reset to "0".
                SharedPreferences sPLogin = getSharedPreferences("login", Context.MODE_PRIVATE);
                sPLogin.edit().clear().apply();

                SharedPreferences sPexam = getSharedPreferences("exam", Context.MODE_PRIVATE);
                sPexam.edit().putString("data", "0").apply();

                SharedPreferences sPNotice = getSharedPreferences("notice", Context.MODE_PRIVATE);
                sPNotice.edit().putString("notice", "0").apply();

                SharedPreferences sPAssignment = getSharedPreferences("assignment", Context.MODE_PRIVATE);
                sPAssignment.edit().clear().apply();

                SharedPreferences sPResult = getSharedPreferences("result", Context.MODE_PRIVATE);
                sPResult.edit().clear().apply();

                SharedPreferences sPexamRoutine = getSharedPreferences("examRoutine", Context.MODE_PRIVATE);
                sPexamRoutine.edit().clear().apply();

                SharedPreferences sPFees = getSharedPreferences("fees", Context.MODE_PRIVATE);
                sPFees.edit().clear().apply();

                SharedPreferences sPLibrary = getSharedPreferences("library", Context.MODE_PRIVATE);
                sPLibrary.edit().clear().apply();

                SharedPreferences sPNotification = getSharedPreferences("notification", Context.MODE_PRIVATE);
                sPNotification.edit().putString("notification", "0").apply();

                SharedPreferences sPMessage = getSharedPreferences("receiverList", Context.MODE_PRIVATE);
                sPMessage.edit().clear().apply();

                SharedPreferences sPRoutine = getSharedPreferences("routine", Context.MODE_PRIVATE);
                sPRoutine.edit().clear().apply();


                // Finishing after starting Login removes this screen from the task, so Back from
                // Login does not return here.
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
                finish();
                return true;
            } else {
                Toast.makeText(Guardian.this, R.string.noInternet, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_changePassword) {
            Intent intent = new Intent(this, ChangePassword.class);
            startActivity(intent);
        }else if(id == R.id.action_registerDevice){
            // Sends the stored username and device id to the registration endpoint.
            makeJSONRequest();
        }

        // Reached for every item except a completed logout, which returns true above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack the default Back runs; otherwise the top entry is popped and
        // the screen stays open.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }else
            getFragmentManager().popBackStack();
    }

    /**
     * Making device registration request
     **/
    private void makeJSONRequest() {
        // The loading dialog is shown before the request is queued; both listeners dismiss it,
        // except when a reply arrives after onDestroy.
        alertDialog = new SpotsDialog(Guardian.this, R.style.CustomLoading);
        alertDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>(){

                    @Override
                    public void onResponse(String response) {
                        // The early return skips the dismiss, since the screen is already gone.
                        if(activityClosed){
                            return;
                        }
                        Log.d("RESPONSE LOGIN", response);
                        JSONObject jsonResponse;
                        try {

                            jsonResponse = new JSONObject(response);
                            // A missing "status" key throws JSONException, which is printed; the
                            // dialog is still dismissed after the catch.
                            String status = jsonResponse.getString("status");

                            // Any status other than exactly "success" produces the generic retry
                            // toast.
                            if(status.equals("success")) {

                                Toast.makeText(Guardian.this, R.string.deviceRegistered, Toast.LENGTH_SHORT).show();

                            }else {

                                Toast.makeText(Guardian.this, "Something went wrong. Try again.", Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        alertDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only close the dialog; the user gets no message.
                alertDialog.dismiss();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> param = new HashMap<String, String>();

                param.put("username",username);
                param.put("imei",deviceId);

                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, "json_obj_req");
    }

    @Override
    public void onDataGot(String count) {
        if (count.equals("0")){
            notifactionText.setVisibility(View.GONE);
        }else {
            notifactionText.setVisibility(View.VISIBLE);
            notifactionText.setText(count);
        }
    }
}
