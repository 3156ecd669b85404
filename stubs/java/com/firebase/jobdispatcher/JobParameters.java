// Stand-in for JobDispatcher's job parameters: carries the job's extras.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {
    private final Bundle extras;

    public JobParameters(Bundle extras) { this.extras = extras != null ? extras : new Bundle(); }

    public Bundle getExtras() { return extras; }
}
