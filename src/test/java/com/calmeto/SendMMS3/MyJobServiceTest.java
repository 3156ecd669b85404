/*
 * Tests how push messages drive MyJobService: the job helper sets the top screen, delivers a push
 * with msg and pushid to MyFirebaseMessagingService, and runs the service from the intent it
 * started. Each test then checks what reached the ServiceStub, the prefs, the settings switches,
 * and notifications or vibration, for settings refresh (7), notices (5), status reports (3) and
 * requests refused by the server.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Vibrator;

import com.calmeto.fcm.MyFirebaseMessagingService;
import com.calmeto.fcm.MyJobService;
import com.google.firebase.messaging.RemoteMessage;
import com.rey.material.widget.Switch;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyJobServiceTest extends AppTestBase {

    @Before
    public void registeredPhone() {
        // Every test runs as a logged-in member with pid P1001 and setting3 set to Y.
        member("alida", "pass1234");
        prefs.edit().putString("pid", "P1001").putString("setting3", "Y").commit();
    }

    /** The push that schedules the job, then the job run from the intent the dispatcher started. */
    private MyJobService job(Class<?> top, String msg, String pushid) {
        onTop(top);
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        data.put("pushid", pushid);
        // Receiving the push is expected to start MyJobService; the next line picks up that
        // intent.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return Robolectric.buildService(MyJobService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private static boolean[] switches(NewAlida_Setting s) {
        int[] ids = {R.id.sw_setting2, R.id.sw_setting3, R.id.sw_setting4, R.id.sw_setting5};
        boolean[] on = new boolean[4];
        // Reads the four switch states in layout order.
        for (int i = 0; i < 4; i++) on[i] = ((Switch) s.findViewById(ids[i])).isChecked();
        return on;
    }

    @Test
    public void settingsJobSavesServerConfigAndRefreshesVisibleSettings() throws Exception {
        // Stores a server-side configuration first by posting straight to SetConfig.ad, which the
        // proxy routes to the stub.
        HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/App/SetConfig.ad").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("userid=alida&pid=P1001&msgRecieve=N&call=Y&alarm=N&vibe=Y".getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        // Local settings start as YNYN, so the refresh is visible when they become NYNY.
        prefs.edit().putString("setting1", "Y").putString("setting2", "N").putString("setting3", "Y").putString("setting4", "N").commit();
        NewAlida_Setting setting = start(NewAlida_Setting.class);
        job(NewAlida_Setting.class, "7", "");
        // setting1 going from Y to N shows that the GetConfig reply has been applied.
        waitFor(() -> "N".equals(prefs.getString("setting1", "")));
        assertEquals("P1001", stub.requests("/App/GetConfig.ad").get(0).get("pid"));
        assertEquals("NYNY", prefs.getString("setting1", "") + prefs.getString("setting2", "")
                + prefs.getString("setting3", "") + prefs.getString("setting4", ""));
        // The open settings screen must show the new values too: the switches read N,Y,N,Y.
        assertTrue(java.util.Arrays.equals(new boolean[] {false, true, false, true}, switches(setting)));
    }

    @Test
    public void noticeJobVibratesAndNotifies() throws Exception {
        MyJobService service = job(NewAlida_MainFrame.class, "5", "101");
        // Right after the job starts it must not have stopped itself, since its request is still
        // pending.
        assertFalse(shadowOf(service).isStoppedBySelf()); // the job runs until its reply is handled
        waitFor(() -> !notifications().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("alida", stub.requests("/App/getPush.ad").get(0).get("userid"));
        assertEquals("서비스 점검 안내: 오늘 밤 12시부터 1시간 동안 점검합니다.",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(vibrating());
    }

    @Test
    public void statusJobReportsStateBatteryVersionAndWifi() throws Exception {
        // aotocheck 3 is the state that the expected "state" of 2 below is checked against.
        prefs.edit().putInt("aotocheck", 3).commit();
        // the battery state a device keeps as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        job(NewAlida_MainFrame.class, "3", "");
        waitForRequests("/App/Online.ad", 1);
        Map<String, String> online = stub.requests("/App/Online.ad").get(0);
        // wifi is expected to be "N" because the test registers no Wi-Fi network.
        assertEquals("alida P1001 2 50 1.0 N", String.join(" ", online.get("userid"), online.get("pid"),
                online.get("state"), online.get("battery"), online.get("version"), online.get("wifi")));
    }

    @Test
    public void refusedNoticeOrPhoneChangesNothing() throws Exception {
        // Push id 999 is a notice the server refuses.
        job(NewAlida_MainFrame.class, "5", "999");
        // Switching to an unregistered pid makes the following settings job get a refusal.
        prefs.edit().putString("pid", "P9999").putString("setting1", "Y").commit();
        job(NewAlida_MainFrame.class, "7", "");
        AtomicBoolean done = new AtomicBoolean();
        // Waits for a marker to run on the serial executor, then makes one more main-looper pass
        // so that any replies are handled.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        waitFor(() -> true);
        // Exactly two requests, one per job, may reach the stub, and neither refusal may notify,
        // vibrate or change settings.
        assertEquals(2, stub.log.size());
        assertTrue(notifications().isEmpty());
        assertFalse(vibrating());
        assertEquals("Y", prefs.getString("setting1", ""));
    }
}
