// Stand-in for JobDispatcher's retry strategies: only the default exponential one, kept as a value.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {}
}
