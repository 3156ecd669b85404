// Stand-in for Firebase Performance's URL-connection wrapper: returns the connection unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) { return connection; }
}
