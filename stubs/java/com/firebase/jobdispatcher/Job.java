// Stand-in for JobDispatcher's job description and its builder: keeps the values set.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.os.Bundle;

public final class Job {
    final Class<? extends Service> service;
    final String tag;
    final boolean recurring, replaceCurrent;
    final int lifetime;
    final int[] constraints;
    final Trigger trigger;
    final RetryStrategy retryStrategy;
    final Bundle extras;

    Job(Builder b) {
        service = b.service; tag = b.tag; recurring = b.recurring; replaceCurrent = b.replaceCurrent;
        lifetime = b.lifetime; constraints = b.constraints; trigger = b.trigger;
        retryStrategy = b.retryStrategy; extras = b.extras;
    }

    public static final class Builder {
        private Class<? extends Service> service;
        private String tag;
        private boolean recurring, replaceCurrent;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private int[] constraints = new int[0];
        private Trigger trigger = Trigger.NOW;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private Bundle extras;

        Builder() {}

        public Builder setService(Class<? extends JobService> s) { service = s; return this; }
        public Builder setTag(String t) { tag = t; return this; }
        public Builder setRecurring(boolean r) { recurring = r; return this; }
        public Builder setReplaceCurrent(boolean r) { replaceCurrent = r; return this; }
        public Builder setLifetime(int l) { lifetime = l; return this; }
        public Builder setTrigger(Trigger t) { trigger = t; return this; }
        public Builder setRetryStrategy(RetryStrategy r) { retryStrategy = r; return this; }
        public Builder setConstraints(int... c) { constraints = c.clone(); return this; }
        public Builder setExtras(Bundle e) { extras = e; return this; }

        public Job build() {
            // A missing service or tag gives IllegalStateException here; the library's builder
            // checks through its validator and throws its ValidationException instead.
            if (service == null) throw new IllegalStateException("no service set");
            if (tag == null) throw new IllegalStateException("no tag set");
            return new Job(this);
        }
    }
}
