// Stand-in for JobDispatcher's scheduling driver: runs a job at once by starting its service.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) { this.context = context; }

    boolean schedule(Job job) {
        // Only the service class and the extras are used; trigger, constraints, lifetime and retry
        // strategy are ignored, unlike the library's driver.
        Intent intent = new Intent(context, job.service)
                .putExtras(job.extras != null ? job.extras : new Bundle());
        return context.startService(intent) != null;
    }
}
