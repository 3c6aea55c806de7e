package eton.school.sos_surkhet.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Gets this device's push registration id (the Firebase token) for the login request and hands
 * it to the handler on the main thread. The id is new when it differs from the one handed out
 * last time.
 */
public class GCMClientManager {

    private static final String TAG = "GCMClientManager";
    private static final String PREFS = "gcm";
    private static final String KEY_REGISTRATION_ID = "registrationId";

    private Activity activity;
    private String senderId;

    public GCMClientManager(Activity activity, String senderId) {
        this.activity = activity;
        this.senderId = senderId;
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        final String registrationId = FirebaseInstanceId.getInstance().getToken();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (registrationId == null || registrationId.isEmpty()) {
                    handler.onFailure("No registration id for sender " + senderId);
                    return;
                }
                SharedPreferences preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                boolean isNew = !registrationId.equals(preferences.getString(KEY_REGISTRATION_ID, ""));
                if (isNew) {
                    preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
                }
                handler.onSuccess(registrationId, isNew);
            }
        });
    }

    public static abstract class RegistrationCompletedHandler {

        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, ex);
        }
    }
}
