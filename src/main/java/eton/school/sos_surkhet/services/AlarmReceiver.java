package eton.school.sos_surkhet.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.activities.Teacher;

/**
 * Fired by the class alarms Teacher sets five minutes before each period: shows a reminder with
 * the extras "subject", "start" and "classname".
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"yes".equals(intent.getStringExtra("extra"))) {
            return;
        }
        String subject = intent.getStringExtra("subject");
        String start = intent.getStringExtra("start");
        String className = intent.getStringExtra("classname");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(channelId, "School Notifications", NotificationManager.IMPORTANCE_HIGH));
        }
        Intent teacherIntent = new Intent(context, Teacher.class);
        teacherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, teacherIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle("Sajilo School")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText(subject + " in " + className + " at " + start)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
