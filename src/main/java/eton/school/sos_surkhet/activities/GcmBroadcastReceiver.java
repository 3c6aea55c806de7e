package eton.school.sos_surkhet.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.WakefulBroadcastReceiver;

import eton.school.sos_surkhet.utils.URLS;

/**
 * Wakes the device and starts NotRequestService on the logged-in user's unread-count URL; the
 * service releases the wake lock through completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String notificationApi = URLS.notificationCount_url + sharedPreferences.getString("userId", "0") + "/"
                + sharedPreferences.getString("role", "0");
        Intent service = new Intent(context, NotRequestService.class);
        service.setData(Uri.parse(notificationApi));
        startWakefulService(context, service);
    }
}
