// Stand-in for firebase-jobdispatcher's JobParameters: the running job's extras.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {

    private final Bundle extras;

    JobParameters(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
