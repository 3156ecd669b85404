/*
 * Exercises the dashboard in NewAlida_MainFrame against the service stub. dashboard() seeds a
 * logged-in member with pid, carrier and phone, then starts the activity. Loading begins only
 * after a battery broadcast, and the loading dialog covers the chain Online, Info, GetMemberImage
 * and the photo download. load waits for that chain by counting photo requests, so each reload
 * must pass a higher count. The other tests cover the drawer rows, logout, photo pick, crop and
 * upload, the back-press rules and reloads on connectivity notices.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import servicestub.ServiceStub;

public class NewAlida_MainFrameTest extends AppTestBase {
    /**
     * This is the photo download, the last request of the load chain, so its request count tells
     * how many loads have finished.
     */
    static final String PHOTO = "/App/MemberImage/alida.jpg";
    /**
     * A fresh folder for each test holds the seed file that wifiWarningAndDailyLimit writes.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private NewAlida_MainFrame dashboard() {
        member("alida", "pass1234");
        // aotocheck 1 matches what a successful login stores in NewAlida_LoginTest.
        prefs.edit().putInt("aotocheck", 1).putString("pid", "P1001").putString("net", "SKT")
                .putString("phone", "01012345678").commit();
        return start(NewAlida_MainFrame.class);
    }

    /** Runs the queued broadcasts, then a battery notice; true if the dashboard started loading. */
    private boolean battery(NewAlida_MainFrame m) {
        // Idling first keeps the broadcasts queued during start ahead of the battery notice.
        // Idling again afterwards delivers that notice, so the dialog state can be read right
        // away.
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        // A false result means the activity ignored the notice, and
        // wifiReloadsEverySecondNoticeAndOnlyOnTop relies on this to prove no reload started.
        return m.loading_dialog.isShowing();
    }

    /** Battery notice, then waits until the chain Online, Info, GetMemberImage, photo has run n times. */
    private void load(NewAlida_MainFrame m, int n) throws Exception {
        battery(m);
        // The test waits for the dialog to close as well as for the photo count, so the text views
        // are filled when load returns.
        waitFor(() -> stub.requests(PHOTO).size() >= n && !m.loading_dialog.isShowing());
    }

    private void notice() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void dashboardShowsCountsChartAndPhoto() throws Exception {
        NewAlida_MainFrame m = dashboard();
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the + 1 to match the label.
        assertEquals(c.get(Calendar.YEAR) + "년 " + (c.get(Calendar.MONTH) + 1) + "월 " + c.get(Calendar.DATE) + "일",
                text(m, R.id.tv_main_text2));
        assertEquals("정상", text(m, R.id.tv_main_text8));
        // The expected counters, the maximum of 190 and the 16-pixel photo width all come from the
        // stub's default account data.
        load(m, 1);
        assertEquals("50", stub.requests("/App/Online.ad").get(0).get("battery"));
        // Online reports N here because no Wi-Fi network was set up; the next test sets one and
        // expects Y.
        assertEquals("N", stub.requests("/App/Online.ad").get(0).get("wifi"));
        assertEquals("P1001", stub.requests("/App/Info.ad").get(0).get("pid"));
        assertEquals("0", text(m, R.id.tv_main_text12));
        assertEquals("만료까지 30일 남았습니다.", text(m, R.id.tv_main_text10));
        assertEquals("42", text(m, R.id.tv_main_text14));
        assertEquals("130", text(m, R.id.tv_main_text17));
        assertEquals(190, m.pb_gagi.getMax());
        assertTrue(((LinearLayout) m.findViewById(R.id.ll_graph)).getChildAt(0) instanceof GraphicalView);
        Bitmap photo = ((BitmapDrawable) m.iv_main_profile.getDrawable()).getBitmap();
        assertEquals(16, photo.getWidth());
        assertEquals(2, prefs.getInt("netcheck", 0));

        m.findViewById(R.id.ll_main_refresh).performClick();
        // A refresh runs the whole chain again, so load now waits for a second photo request. The
        // graph still holds one child afterwards, so the chart is replaced, not stacked.
        load(m, 2);
        assertEquals(1, ((LinearLayout) m.findViewById(R.id.ll_graph)).getChildCount());
        // an image info reply that is not the expected JSON ends the loading with a message
        m.loading_dialog.show();
        m.JsonProcessing("");
        assertFalse(m.loading_dialog.isShowing());
        assertEquals("로딩 실패, 새로고침 해주세요", toast());
    }

    @Test
    public void wifiWarningAndDailyLimit() throws Exception {
        // Both the account record and the sent record carry 190, and with that seed the dashboard
        // reports the daily limit as exceeded. The phone record binds the member to pid P1001.
        Path seed = Files.write(tmp.getRoot().toPath().resolve("seed.txt"),
                List.of("account|alida|pass1234|30|190|2", "phone|alida|01012345678|P1001", "sent|alida|0|190"));
        // The default stub is replaced by one started on port 0 with this seed. The http.proxyPort
        // property is then pointed at the port it actually bound.
        stub.stop();
        stub = ServiceStub.start(0, seed);
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        // Wi-Fi must be on before the activity starts, because the status label is checked before
        // any load. The Online request then reports wifi Y.
        network(ConnectivityManager.TYPE_WIFI, true);
        NewAlida_MainFrame m = dashboard();
        assertEquals("wi-fi 해제바람", text(m, R.id.tv_main_text8));
        load(m, 1);
        assertEquals("Y", stub.requests("/App/Online.ad").get(0).get("wifi"));
        assertEquals("초과", text(m, R.id.tv_main_die3));
        assertEquals("일일발송량 초과", text(m, R.id.tv_main_text8));
        Dialog d = ShadowDialog.getLatestDialog();
        // The warning is the nested Wifi_Waring dialog, still showing after the load.
        assertTrue(d instanceof NewAlida_MainFrame.Wifi_Waring && d.isShowing());
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        NewAlida_MainFrame m = dashboard();
        ShadowActivity s = shadowOf(m);
        m.findViewById(R.id.ll_main_menu1).performClick();
        Intent i = s.getNextStartedActivity();
        assertEquals(NewAlida_Webpage.class.getName(), i.getComponent().getClassName());
        assertEquals("a", i.getStringExtra("webcheck"));
        m.findViewById(R.id.ll_main_menu2).performClick();
        assertEquals("b", s.getNextStartedActivity().getStringExtra("webcheck"));
        m.findViewById(R.id.ll_main_menu4).performClick();
        assertEquals(NewAlida_AdressBook.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        m.findViewById(R.id.ll_main_menu5).performClick();
        assertEquals(NewAlida_Setting.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        // Each of the five footer links opens an ACTION_VIEW intent on the service host, and each
        // id pairs with the page name at the same index.
        int[] ids = {R.id.tv_main_menutext8, R.id.tv_main_menutext9, R.id.tv_main_menutext10, R.id.tv_main_menutext11, R.id.tv_main_menutext12};
        String[] pages = {"Agreement", "Aboutus", "Policy", "Spam", "Teen"};
        for (int k = 0; k < ids.length; k++) {
            m.findViewById(ids[k]).performClick();
            i = s.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals("http://service-host.example/Main/" + pages[k] + ".ad", i.getDataString());
        }
        m.findViewById(R.id.tv_main_menutext13).performClick();
        i = s.getNextStartedActivity();
        assertEquals(User_Information.class.getName(), i.getComponent().getClassName());
        // Starting User_Information with the captured intent shows that its window background is a
        // bitmap.
        User_Information info = start(User_Information.class, i);
        assertTrue(info.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void logoutClearsTaskToLogin() throws Exception {
        NewAlida_MainFrame m = dashboard();
        m.findViewById(R.id.ll_main_menu6).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(NewAlida_Login.class.getName(), i.getComponent().getClassName());
        // CLEAR_TASK together with NEW_TASK drops the dashboard from the back stack. aotocheck 3
        // keeps the next intro from logging in automatically.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
        assertEquals(3, prefs.getInt("aotocheck", 0));
    }

    @Test
    public void profilePhotoIsCroppedAndUploaded() throws Exception {
        NewAlida_MainFrame m = dashboard();
        ShadowActivity s = shadowOf(m);
        m.iv_main_profile.performClick();
        // A click on the profile photo opens a chooser dialog, and tv_custom_profile2 leads to an
        // ACTION_PICK request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_profile2).performClick();
        ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        s.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = s.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The picked gallery URI is passed unchanged to the camera crop action.
        assertEquals(picked, crop.intent.getData());
        // A crop result without a data bitmap uploads nothing. Only the second result, which
        // carries an 8×8 bitmap, triggers UploadMemberImage.ad.
        s.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(stub.requests("/App/UploadMemberImage.ad").isEmpty());
        Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        s.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitForRequests("/App/UploadMemberImage.ad", 1);
        assertEquals("alida", stub.requests("/App/UploadMemberImage.ad").get(0).get("userid"));
        // mdImage carries a positive number rather than the image bytes.
        assertTrue(Integer.parseInt(stub.requests("/App/UploadMemberImage.ad").get(0).get("mdImage")) > 0);
        File saved = new File(Environment.getExternalStorageDirectory(), "alidatest/profile.jpg");
        // profile.jpg under alidatest on external storage disappears after the upload, so the test
        // waits until it is gone.
        waitFor(() -> !saved.exists());
    }

    /** Runs the drawer's slide animation, as the frames of a device would. */
    private void settle(NewAlida_MainFrame m) {
        // Twenty steps of 50 ms give the drawer one second of animation, and each computeScroll
        // call pulls one frame as the view system would.
        for (int k = 0; k < 20; k++) {
            later(50);
            m.drawerlayout.computeScroll();
        }
    }

    @Test
    public void backClosesDrawerThenNeedsTwoPresses() throws Exception {
        NewAlida_MainFrame m = dashboard();
        m.findViewById(R.id.re_main_menu).performClick();
        settle(m);
        assertTrue(m.drawerlayout.isDrawerOpen(m.ll_mainnavi));
        m.onBackPressed();
        settle(m);
        assertFalse(m.drawerlayout.isDrawerOpen(m.ll_mainnavi));
        assertFalse(m.isFinishing());
        // With the drawer closed, the first press only shows the warning toast. A press more than
        // two seconds later warns again instead of finishing. Only a second press inside that
        // window finishes the activity.
        m.onBackPressed();
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", toast());
        Thread.sleep(2100);
        m.onBackPressed();
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void networkNoticeReloadsDashboardOnTop() throws Exception {
        NewAlida_MainFrame m = dashboard();
        // With the dashboard on top, one connectivity notice is enough to reload, as the second
        // Info request shows.
        onTop(NewAlida_MainFrame.class);
        load(m, 1);
        notice();
        load(m, 2);
        assertEquals(2, stub.requests("/App/Info.ad").size());
    }

    @Test
    public void wifiReloadsEverySecondNoticeAndOnlyOnTop() throws Exception {
        NewAlida_MainFrame m = dashboard();
        // With NewAlida_Setting on top, the notice is ignored, and a battery notice that follows
        // starts no load.
        onTop(NewAlida_Setting.class);
        load(m, 1);
        notice();
        assertFalse(battery(m));
        onTop(NewAlida_MainFrame.class);
        // After the switch to Wi-Fi, the first notice with the dashboard on top still does not
        // reload. The second notice does, and its Online request reports wifi Y.
        network(ConnectivityManager.TYPE_MOBILE, false);
        network(ConnectivityManager.TYPE_WIFI, true);
        notice();
        assertFalse(battery(m));
        notice();
        load(m, 2);
        assertEquals("Y", stub.requests("/App/Online.ad").get(1).get("wifi"));
    }
}
