// Stand-in for firebase-jobdispatcher's JobService: a service that runs the job it is started with.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** Returns true while work goes on after this call; false lets the service stop. */
    public abstract boolean onStartJob(JobParameters job);

    /** For a job that must stop early; jobs here are never stopped from outside. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!onStartJob(new JobParameters(intent.getExtras()))) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
