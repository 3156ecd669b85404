/*
 * Base class for the Robolectric tests: each test starts a ServiceStub, sends the app's plain HTTP
 * requests to it through the JVM proxy properties, and reorders AsyncTask execution so that
 * background work starts after the posting main-thread message. Helpers then drive the main looper
 * (waitFor, later), read started screens, toasts and recorded requests, and set login prefs, the
 * top task and network state.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servicestub.ServiceStub;

/** Each test gets a fresh service stand-in (sample seed) on a loopback port, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ServiceStub stub;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the stub take any free port, which port() then reports.
        stub = ServiceStub.start(0, Paths.get("stubs/seed.txt"));
        // Every plain HTTP URL the app opens, whatever its host, goes to the stub on loopback.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("PrefName", 0);
        // As on a phone, where the network is slower than the main thread: a task's background work
        // starts only after the main-thread message that started it (e.g. an onPostExecute) is done.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper())
                .post(() -> AsyncTask.SERIAL_EXECUTOR.execute(task)));
    }

    @After
    public void stopService() {
        stub.stop();
    }

    /** Lets background tasks and main-thread messages run, without moving the clock, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times with a 10 ms sleep, about ten seconds plus idle time, before
        // failing.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Moves the main-thread clock on, running the delayed messages that fall due. */
    protected void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Intent waitForStart() throws InterruptedException {
        // A one-element array lets the lambda hand out the intent it found.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected void assertStarts(Class<?> screen) throws InterruptedException {
        assertEquals(screen.getName(), waitForStart().getComponent().getClassName());
    }

    protected void waitForRequests(String path, int count) throws InterruptedException {
        waitFor(() -> stub.requests(path).size() >= count);
    }

    protected void member(String id, String password) {
        // Stores auto-login credentials the way the app keeps them, with aotocheck set to 1.
        prefs.edit().putInt("aotocheck", 1).putString("aotocheckid", id).putString("aotocheckpw", password).commit();
    }

    /** The app's task, with that screen on top, as ActivityManager.getRunningTasks reports it. */
    protected void onTop(Class<?> screen) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, screen);
        // Makes the single running task report this screen as its top activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
    }

    protected void network(int type, boolean connected) {
        NetworkInfo.State s = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Registers a NetworkInfo of the given type as connected or disconnected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, s));
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // Returns null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }
}
