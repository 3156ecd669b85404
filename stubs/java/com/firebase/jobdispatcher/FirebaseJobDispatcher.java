// Stand-in for JobDispatcher's dispatcher: builds jobs and hands them to the driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) { this.driver = driver; }

    public Job.Builder newJobBuilder() { return new Job.Builder(); }

    /** Runs the job now; throws if its service could not be started. */
    public void mustSchedule(Job job) {
        // The library throws its own ScheduleFailedException here, while this stub throws a plain
        // RuntimeException.
        if (!driver.schedule(job)) throw new RuntimeException("could not schedule job " + job.tag);
    }
}
