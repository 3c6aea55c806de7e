/*
 * Shows the signed-in user's notifications in a list, fetched with Volley from a URL built from
 * the user id and role saved in the "login" preferences. A successful response is drawn through
 * fillJsonData and saved whole in the "notification" preferences. The unread count in "login" is
 * then reset to "0", and NotRequestService is started with the notification-count URL. With no
 * network, the saved response is parsed and drawn instead. Pull-to-refresh repeats the same
 * request, and activityClosed lets a reply that arrives after onDestroy be ignored.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eton.school.sos_surkhet.DTOs.NotificationDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.activities.NotRequestService;
import eton.school.sos_surkhet.adapters.NotificationListAdapter;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotifications extends Fragment {

    private AppUtills connection;
    private ListView listViewNotification;
    /**
     * Base address only; onCreateView appends the user id and role to it to form finalUrl.
     */
    private String url = URLS.notification_url;
    private String userId;
    private String role;
    private String finalUrl;
    /**
     * Last successful response as raw JSON text, or "0" when nothing has been saved yet; it is
     * read once in onCreate.
     */
    private String notification;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onDestroy and checked first in the success callback, so a late reply does not touch
     * views or getActivity() after the fragment is gone.
     */
    private boolean activityClosed = false;
    private Intent mServiceIntent;

    public MyNotifications(){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connection = new AppUtills(getActivity());
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // "0" is the fallback for both values, so with no login saved the request path becomes
        // "0/0".
        userId = sharedPreferences.getString("userId", "0");
        role = sharedPreferences.getString("role", "0");

        SharedPreferences sharedPreferencesNot = getActivity().getSharedPreferences("notification", Context.MODE_PRIVATE);
        notification = sharedPreferencesNot.getString("notification", "0");

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // findItem returns null if the host menu lacks this item, and the next line would then
        // throw; the badge text is looked up but left unchanged, and only the bell icon is hidden.
        MenuItem alertMenuItem = menu.findItem(R.id.action_notification_parent);
        RelativeLayout rootView = (RelativeLayout) alertMenuItem.getActionView();
        TextView tv = (TextView) rootView.findViewById(R.id.badge_textView);
        ImageView iv = (ImageView) rootView.findViewById(R.id.hotlist_bell);
        iv.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every branch returns false, so the selection is always passed on to other menu handlers.
        switch (menuItem.getItemId()) {
            case R.id.hotlist_bell:
                Toast.makeText(getContext(), "clicked", Toast.LENGTH_SHORT).show();
                return false;
            default:
                return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_notifications, container, false);

        listViewNotification = (ListView) view.findViewById(R.id.listViewNotification);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperToRefresthLayout);

        // finalUrl is only assigned a few lines below, which works because onRefresh runs later on
        // a user swipe, never during this setup.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeJsonRequest(finalUrl);
            }
        });

        // For example, userId "12" and role "parent" give url + "12/parent".
        finalUrl = url + userId + "/" + role;


        if(!AppUtills.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            // Offline: show the last cached notification list
            if(!notification.equals("0")) {
                // A parse failure is only logged, so the list stays empty.
                try {
                    JSONObject jsonObject = new JSONObject(notification);
                    fillJsonData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            makeJsonRequest(finalUrl);
        }
        getActivity().setTitle("Notifications");

        return view;
    }

    private void makeJsonRequest(String url) {
        Log.d("notify", url);
        // The spinner is turned off in both callbacks, but the success path skips this when the
        // fragment is already destroyed.
        swipeRefreshLayout.setRefreshing(true);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("response",response.toString());
                if(activityClosed) return;
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // Any status other than "success" only shows the no-data toast and keeps the
                    // old cache; a missing "status" key throws and is logged.
                    if(response.getString("status").equals("success")) {
                        // Drawn before caching, so the saved text is the same response that is now
                        // on screen.
                        fillJsonData(response);

                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("notification", Context.MODE_PRIVATE);
                        SharedPreferences.Editor notificationEditor = sharedPreferences.edit();
                        // Saves the entire response, including "status", so the offline path can
                        // hand it straight back to fillJsonData.
                        notificationEditor.putString("notification", response.toString());
                        notificationEditor.apply();

                        SharedPreferences sharedPreferencesLogin = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor loginEditor = sharedPreferencesLogin.edit();
                        // The list has just been shown, so the stored unread counter is cleared to
                        // "0".
                        loginEditor.putString("unread_notifications", "0");
                        loginEditor.apply();

                        // This local url shadows the field and targets the count endpoint, using
                        // the same userId/role suffix.
                        String url = URLS.notificationCount_url + userId + "/" + role;
                        mServiceIntent = new Intent(getActivity(), NotRequestService.class);
                        mServiceIntent.setData(Uri.parse(url));
                        // The count URL travels as the Intent's data URI.
                        getActivity().startService(mServiceIntent);
                    } else {
                        Toast.makeText(getActivity(), R.string.noData, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the spinner stops; the current list, the cache and the unread
                // counter are left as they were, with no message.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, "TAG JSON");
    }

    /**
     * Reads the "data" array, where each element needs id, message_subject, message, is_active,
     * date and time. One missing key throws and aborts the whole fill, keeping the previous
     * adapter. An empty array only shows a toast and also keeps the previous list. number is the
     * 1-based position, so the third element gets 3. A fresh adapter replaces the old one on every
     * non-empty fill.
     */
    public void fillJsonData(JSONObject response) {
        try {
            JSONArray notifications = response.getJSONArray("data");
            if(notifications.length() == 0) {
                Toast.makeText(getActivity(), "No notifications found", Toast.LENGTH_SHORT).show();
            } else {
                List<NotificationDto> notificationsData = new ArrayList<>();
                for(int i=0; i<notifications.length(); i++) {
                    JSONObject object = notifications.getJSONObject(i);
                    String id = object.getString("id");
                    String title = object.getString("message_subject");
                    String content = object.getString("message");
                    String status = object.getString("is_active");
                    String date = object.getString("date");
                    String time = object.getString("time");
                    NotificationDto notificationDto = new NotificationDto();
                    int number = i+1;
                    notificationDto.setNumber(number);
                    notificationDto.setId(id);
                    notificationDto.setTitle(title);
                    notificationDto.setContent(content);
                    notificationDto.setStatus(status);
                    notificationDto.setDate(date);
                    notificationDto.setTime(time);
                    notificationsData.add(notificationDto);
                }
                NotificationListAdapter notificationListAdapter = new NotificationListAdapter(getActivity(), notificationsData);
                listViewNotification.setAdapter(notificationListAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
