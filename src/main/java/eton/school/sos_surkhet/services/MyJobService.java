package eton.school.sos_surkhet.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.activities.Guardian;
import eton.school.sos_surkhet.activities.MainActivity;
import eton.school.sos_surkhet.activities.Student;
import eton.school.sos_surkhet.activities.Teacher;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationDataListenerManager;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.URLS;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a push message that came while the app was in the background (scheduled by
 * MyFirebaseMessagingService with the message "body"): like the foreground branch, it refreshes
 * the unread count and shows the message as a notification that opens the user's home screen.
 */
public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        String body = job.getExtras().getString("body");
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        String name = sharedPreferences.getString("name", "");
        String userId = sharedPreferences.getString("userId", "0");
        String role = sharedPreferences.getString("role", "0");
        // Nobody is logged in.
        if (role.equals("0")) {
            return false;
        }
        makeJsonRequest(URLS.notificationCount_url + userId + "/" + role);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, "School Notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = homeIntent(role);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentTitle("Sajilo School")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText("hi, " + name + " " + body)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        notificationManager.notify(0, notificationBuilder.build());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }

    private Intent homeIntent(String role) {
        if (role.equals("admin") || role.equals("superadmin")) {
            return new Intent(this, Teacher.class);
        } else if (role.equals("student")) {
            return new Intent(this, Student.class);
        } else if (role.equals("guardian")) {
            return new Intent(this, Guardian.class);
        }
        return new Intent(this, MainActivity.class);
    }

    private void makeJsonRequest(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("success")) {
                        String count = response.getString("data");
                        NotificationDataListenerManager.getInstance().callOnlineDataListeners(count);
                        ShortcutBadger.applyCount(getApplicationContext(), Integer.parseInt(count));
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
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "VOLLEY");
    }
}
