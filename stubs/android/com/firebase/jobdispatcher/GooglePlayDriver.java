// Stand-in for firebase-jobdispatcher's GooglePlayDriver: runs a job at once by starting its service in this app.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        Intent intent = new Intent(context, job.service);
        intent.putExtras(job.extras);
        context.startService(intent);
    }
}
