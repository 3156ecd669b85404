// Stand-in for JobDispatcher's job lifetime constants.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;

    private Lifetime() {}
}
