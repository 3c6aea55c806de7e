package eton.school.sos_surkhet.activities;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.services.MyJobService;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationDataListenerManager;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.URLS;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFMService";
    private String filterBody,role;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String body= remoteMessage.getData().get("body");
        Log.d("messageNotification",String.valueOf(body));
        filterBody=body;

        if(applicationInForeground()) {
            Log.v("Notification", "application foreground");
            sendNotification(filterBody);

        }else{
            Log.v("Notification", "application is background");

            scheduleJob(body);
        }
    }
    private void makeJsonRequest(final String url) {
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String count="0";
                try {
                    Log.v("response","notification count called");
                    if(response.getString("status").equals("success")) {
                        count = response.getString("data");
                        NotificationDataListenerManager.getInstance().callOnlineDataListeners(count);
                        ShortcutBadger.applyCount(getApplicationContext(), Integer.parseInt(count));
                    }
                    if(!count.equals("0")){
                        String message="You have "+count+" new notifications";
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
        AppController.getInstance().addToRequestQueue(jsonObjectRequest,"VOLLEY");

    }
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param body FCM message body received.
     */
    private void sendNotification(String body) {

        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        String name=sharedPreferences.getString("name","");
        String userId=sharedPreferences.getString("userId","0");
            role=sharedPreferences.getString("role","0");
        String finalUri=URLS.notificationCount_url+userId+"/"+role;
        Log.d("NoticeCount",finalUri);
        if(role.equals("0")){

            return;
        }
        makeJsonRequest(finalUri);
        Intent intent = new Intent(this, NotificationDisplay.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);


        NotificationCompat.Builder notificationBuilder;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(getString(R.string.default_notification_channel_id)) == null) {
            // The user-visible name of the channel.
            CharSequence channelName = "School Notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel  mChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), channelName, importance);
                // set to vibrate in this specific channel
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                notificationManager.createNotificationChannel(mChannel);
        }
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),getString(R.string.default_notification_channel_id));
        Intent intent2 = returnIntent();
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    intent2, 0);
            notificationBuilder.setContentTitle("Sajilo School")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText("hi, " + name + " " + body)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});





        }else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),getString(R.string.default_notification_channel_id));
        Intent intent2 = returnIntent();
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent2, 0);
        notificationBuilder.setContentTitle("Sajilo School")
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentText("hi, " + name + " " + body)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                .setPriority(NotificationCompat.PRIORITY_HIGH);
    }



        notificationManager.notify( 0/* ID of notification */
                , notificationBuilder.build());
    }
    @Override
    public void onCreate() {
        super.onCreate();

    }

    private Intent returnIntent() {

        if (role.equals("admin")||role.equals("superadmin")) {
            return new Intent(this, Teacher.class);
        } else if (role.equals("student")) {
            return new Intent(this, Student.class);
        } else if (role.equals("guardian")) {
            return new Intent(this, Guardian.class);
        }

        return new Intent(this, MainActivity.class);
    }
    private void scheduleJob(String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle myExtrasBundle = new Bundle();
            myExtrasBundle.putString("body", body);
            // Use a custom JobBuilder to schedule our service
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
            Job myJob = dispatcher.newJobBuilder()
                    .setService(MyJobService.class)
                    .setTag("my-job-tag")
                    .setExtras(myExtrasBundle)
                    .build();

            dispatcher.schedule(myJob);
        }
    }


    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }
    private boolean applicationInForeground() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        boolean isActivityFound = false;

        if (processes.get(0).processName
                .equalsIgnoreCase(getPackageName())) {
            isActivityFound = true;
        }

        return isActivityFound;
    }

}
