// Stand-in for JobDispatcher's job service base class: each start command runs onStartJob once.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        // false means the job needs no more work from the service; any task it started keeps its
        // own references, and a stopped service's Context stays usable for it.
        if (!onStartJob(new JobParameters(extras != null ? extras : new Bundle()))) stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** The job that onStartJob left running is done; the stand-in never reschedules, so the service stops. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) { stopSelf(); }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
