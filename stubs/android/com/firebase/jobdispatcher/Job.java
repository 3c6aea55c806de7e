// Stand-in for firebase-jobdispatcher's Job: which JobService runs, with which extras.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job {

    final Class<? extends JobService> service;
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        extras = builder.extras;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private Bundle extras = new Bundle();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        /** Jobs run at once here, so none is looked up or replaced by its tag. */
        public Builder setTag(String tag) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
