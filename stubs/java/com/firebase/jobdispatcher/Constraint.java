// Stand-in for JobDispatcher's scheduling constraint constants.
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {}
}
