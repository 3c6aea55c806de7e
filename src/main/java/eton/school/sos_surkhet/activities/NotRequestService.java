package eton.school.sos_surkhet.activities;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationDataListenerManager;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotRequestService extends IntentService {
    private AppUtills appUtills;
    private Context context;
    private  NotificationManager mNotificationManager;
    Random random=new Random();
    int NOTIFICATION_ID = random.nextInt(8999) + 1000;
    private String count;
    private boolean activityClosed=false;
    private Timer timer=new Timer();
    private TimerTask task;

    public NotRequestService() {
        super("NotRequestService");
    }
    @Override
    public void onDestroy (){
        super.onDestroy();
        timer.cancel();
        activityClosed=true;
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        String url=intent.getDataString();
        appUtills=new AppUtills(getApplicationContext());
        if(AppUtills.isNetworkAvailable(getApplicationContext())) {
            // One poll at a time: a later start replaces the earlier one.
            if (task != null) {
                task.cancel();
            }
            task = new NotificationCountTask(url,intent);
            timer.schedule(
                    task,
                    1,
                    600000);
        }


    }
    @Override
    public  int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        context=getApplicationContext();
        onHandleIntent(intent);
        return START_NOT_STICKY;
    }

    private class NotificationCountTask extends TimerTask {
        private String url;
        Intent intent;
        public NotificationCountTask(String url,Intent intent){
            this.url=url;
            this.intent=intent;
        }
        @Override
        public void run() {
            makeJsonRequest(url);
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
    private void makeJsonRequest(String url) {
         mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(activityClosed){return;}

                    try {
                        Log.v("response","notification count called");
                        if(response.getString("status").equals("success")) {
                            count = response.getString("data");
                           NotificationDataListenerManager.getInstance().callOnlineDataListeners(count);
                             ShortcutBadger.applyCount(context, Integer.parseInt(count));
                        }
                        if(count != null && !count.equals("0")){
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

    private void sendNotification(String count) {
mNotificationManager = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, NotificationDisplay.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle("Sajilo School")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(count))
                .setContentText(count)
                .setAutoCancel(true)
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                .setWhen(System.currentTimeMillis()).setTicker("Notification");
        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, builder.build());

    }
}
