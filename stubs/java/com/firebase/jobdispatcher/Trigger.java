// Stand-in for JobDispatcher's job triggers: only "run now".
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final Trigger NOW = new Trigger();

    private Trigger() {}
}
