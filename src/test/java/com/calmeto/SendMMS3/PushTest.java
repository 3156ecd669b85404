/*
 * Feeds FCM data messages to MyFirebaseMessagingService and checks what each msg command starts,
 * depending on the activity on top and the stored settings. push records the top activity through
 * onTop and reuses one service instance, while started and job pop the next started activity or
 * service and check its class. Command 1 opens NewAlida_Send with check 1 from the dashboard and 2
 * from the intro, and 4 opens the find-phone alarm when setting2 is Y. Commands 7, 3 and 5 start
 * MyJobService with check 1, 3 and 2, and 21 restarts at the intro. While NewAlida_Send is on top,
 * every command except 21 is held back.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import com.calmeto.fcm.MyFirebaseInstanceIDService;
import com.calmeto.fcm.MyFirebaseMessagingService;
import com.calmeto.fcm.MyJobService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PushTest extends AppTestBase {
    /**
     * The service is created on the first push and kept, so every push in a test reaches the same
     * instance.
     */
    private MyFirebaseMessagingService fcm;

    private void push(Class<?> top, String msg) {
        onTop(top);
        if (fcm == null) fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        // The pushid value reaches the job as the pushID extra, as the last command test checks.
        data.put("pushid", "101");
        fcm.onMessageReceived(new RemoteMessage(data));
    }

    private Intent started(Class<?> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private Intent job(int check) {
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), next.getComponent().getClassName());
        assertEquals(check, next.getIntExtra("check", 0));
        return next;
    }

    /**
     * Checks an alarm screen: it vibrates, switches the ringer from silent to normal and plays the
     * ringtone until the ok button is pressed. The button finishes the screen and stops both the
     * vibration and the ringtone.
     */
    private void assertRingsUntilOk(Class<? extends Activity> screen, int ok) {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // a device with an audible default ringtone
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // A 3 s duration is registered for the default ringtone URI so the shadow media player can
        // prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer[] ringtone = new ShadowMediaPlayer[1];
        // The listener captures the player's shadow when the screen creates it, so its state can
        // be read later. A one-element array is used because a lambda can only assign through an
        // effectively final local.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ringtone[0] = shadow);
        // started(screen) pops the intent the push queued, and the screen is then started with
        // that intent.
        Activity alarm = start(screen, started(screen));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtone[0].getState());
        alarm.findViewById(ok).performClick();
        assertTrue(alarm.isFinishing());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, ringtone[0].getState());
    }

    @Test
    public void findMyPhoneRingsAndVibratesUntilOk() {
        prefs.edit().putString("setting2", "Y").commit();
        push(NewAlida_MainFrame.class, "4");
        assertRingsUntilOk(NewAlida_SearchPhone.class, R.id.bt_vok);
    }

    @Test
    public void sendOnWifiShowsWarningUntilOk() {
        // On Wi-Fi, command 1 opens NewAlida_Wifiwaring, and that screen alarms the same way the
        // find-phone screen does.
        network(ConnectivityManager.TYPE_WIFI, true);
        push(NewAlida_MainFrame.class, "1");
        assertRingsUntilOk(NewAlida_Wifiwaring.class, R.id.bt_wifiw);
    }

    @Test
    public void commandsOpenSendRestartOrScheduleJobs() {
        push(NewAlida_MainFrame.class, "1");
        assertEquals(1, started(NewAlida_Send.class).getIntExtra("check", 0));
        // With the intro on top, the sender starts with check 2 instead of 1.
        push(NewAlida_Intro.class, "1");
        assertEquals(2, started(NewAlida_Send.class).getIntExtra("check", 0));
        push(NewAlida_MainFrame.class, "7");
        job(1);
        // The state extra on job 3 follows aotocheck: aotocheck 3 gives state 2 and aotocheck 1
        // gives state 1.
        prefs.edit().putInt("aotocheck", 3).commit();
        push(NewAlida_MainFrame.class, "3");
        assertEquals(2, job(3).getIntExtra("state", 0));
        prefs.edit().putInt("aotocheck", 1).commit();
        push(NewAlida_MainFrame.class, "3");
        assertEquals(1, job(3).getIntExtra("state", 0));
        push(NewAlida_MainFrame.class, "21");
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, started(NewAlida_Intro.class).getFlags());
    }

    @Test
    public void commandsWaitForSendAndFollowSettings() {
        prefs.edit().putString("setting2", "Y").putString("setting3", "Y").commit();
        // With the sender on top, these commands start nothing, even with both settings on. The
        // push without a msg that follows starts nothing on the dashboard either.
        for (String msg : new String[] {"1", "4", "7", "5", "3"}) push(NewAlida_Send.class, msg);
        push(NewAlida_MainFrame.class, null); // a notification push carries no msg
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        // Command 21 is the one that still goes through while the sender is on top.
        push(NewAlida_Send.class, "21");
        started(NewAlida_Intro.class);

        prefs.edit().putString("setting2", "N").putString("setting3", "N").commit();
        // With setting2 and setting3 at N, commands 4 and 5 are ignored. Turning setting3 back on
        // lets command 5 start job 2 with the push id.
        push(NewAlida_MainFrame.class, "4");
        push(NewAlida_MainFrame.class, "5");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        prefs.edit().putString("setting3", "Y").commit();
        push(NewAlida_MainFrame.class, "5");
        assertEquals("101", job(2).getStringExtra("pushID"));
    }

    @Test
    public void tokenRefreshSavesTokenAndLogsInAgain() throws Exception {
        member("alida", "pass1234");
        start(NewAlida_Intro.class);
        // Removing gcmId proves the refresh writes the token again. The second Login.ad request is
        // the new login, because the first one came from the intro.
        prefs.edit().remove("gcmId").commit();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        waitForRequests("/App/Login.ad", 2);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("gcmId", null));
        assertEquals("alida", stub.requests("/App/Login.ad").get(1).get("userid"));
    }
}
