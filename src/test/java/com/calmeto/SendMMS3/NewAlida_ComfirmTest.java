/*
 * Tests the certification screen NewAlida_Comfirm: phone() configures the SIM state, operator
 * name, line number and phone-state permission, and certifyAs stores a login and push token before
 * opening the screen. The tests check what Certify.ad receives, which prefs are saved, the delayed
 * move to the main screen, register or login, and the checks that stop before any request: no SIM,
 * an unknown operator, a missing permission or an unusable line number.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

public class NewAlida_ComfirmTest extends AppTestBase {

    private ShadowTelephonyManager phone(int sim, String carrier, String line, boolean permission) {
        // Returns the shadow so a caller could change it further; the tests use only the settings
        // made here.
        ShadowTelephonyManager t = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        t.setSimState(sim);
        t.setNetworkOperatorName(carrier);
        t.setLine1Number(line);
        t.setReadPhoneStatePermission(permission);
        return t;
    }

    private void certifyAs(String id, String line, String token) {
        member(id, "pw");
        // Sets gcmId to the token that Certify.ad should receive as "device".
        prefs.edit().putString("gcmId", token).putInt("aotocheck", 1).commit();
        phone(TelephonyManager.SIM_STATE_READY, "SKTelecom", line, true);
        // Clears earlier toasts, so toast() reads only this run's message.
        ShadowToast.reset();
        start(NewAlida_Comfirm.class);
    }

    /** Next started screen, moving the clock in 1700 ms steps while Certify.ad runs. */
    private Intent next() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each poll moves the clock 1700 ms, enough for a delayed screen change to fall due.
            later(1700);
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private void assertBackToLogin(String message) throws InterruptedException {
        assertEquals(NewAlida_Login.class.getName(), next().getComponent().getClassName());
        assertEquals(message, toast());
        // Every refusal leaves aotocheck at 3.
        assertEquals(3, prefs.getInt("aotocheck", 0));
    }

    @Test
    public void certifySavesPhoneAndSettingsThenOpensDashboard() throws Exception {
        // Stores call=N and vibe=N on the server, so the settings saved after certify read YNYN.
        HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/App/SetConfig.ad").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write("userid=alida&pid=P1001&call=N&vibe=N".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());

        certifyAs("alida", "+821012345678", "token-1");
        // setting4 appears only once the GetConfig reply has been saved.
        waitFor(() -> prefs.contains("setting4"));
        Map<String, String> sent = stub.requests("/App/Certify.ad").get(0);
        assertEquals("SK", sent.get("network"));
        assertEquals("token-1", sent.get("device"));
        assertEquals("1.0", sent.get("version"));
        assertEquals("P1001", prefs.getString("pid", null));
        assertEquals("SK", prefs.getString("net", null));
        assertEquals(sent.get("phone"), prefs.getString("phone", null));
        // The number is sent in the form the screen read it, and its digits are the domestic
        // number, 01012345678.
        assertEquals("01012345678", sent.get("phone").replaceAll("\\D", ""));
        assertEquals("P1001", stub.requests("/App/GetConfig.ad").get(0).get("pid"));
        assertEquals("YNYN", prefs.getString("setting1", "") + prefs.getString("setting2", "")
                + prefs.getString("setting3", "") + prefs.getString("setting4", ""));
        // No screen opens before the 1700 ms delay has passed.
        assertNull(shadowOf(app).getNextStartedActivity());
        later(1700);
        assertStarts(NewAlida_MainFrame.class);
    }

    @Test
    public void certifyRefusalsOpenRegisterOrGoBackToLogin() throws Exception {
        // A line number the server does not know leads to the register screen, which receives the
        // phone, network, token, model and id as extras.
        certifyAs("alida", "+821099998888", "token-1");
        Intent register = next();
        assertEquals(NewAlida_Register.class.getName(), register.getComponent().getClassName());
        assertEquals("단말기를 등록해주세요.", toast());
        assertEquals("01099998888", register.getStringExtra("phone").replaceAll("\\D", ""));
        assertEquals("SK", register.getStringExtra("net"));
        assertEquals("token-1", register.getStringExtra("gcm"));
        assertEquals(Build.MODEL, register.getStringExtra("model"));
        assertEquals("alida", register.getStringExtra("id"));

        certifyAs("oldshop", "+821033334444", "token-1");
        // The stub refuses id oldshop with a service-status message.
        assertBackToLogin("서비스 상태를 확인해주세요");
        certifyAs("fullshop", "+821077778888", "token-1");
        // The stub refuses id fullshop because its registration limit is reached.
        assertBackToLogin("등록가능 수 초과");
        certifyAs("alida", "+821012345678", "");
        // An empty push token gives error 99 from the server.
        assertBackToLogin("99 파라메타 오류입니다.\n관리자에게 문의하세요");
    }

    @Test
    public void noSimUnknownCarrierOrNoNumberPermissionStopsCertify() throws Exception {
        phone(TelephonyManager.SIM_STATE_ABSENT, "SKTelecom", "+821012345678", true);
        start(NewAlida_Comfirm.class);
        assertEquals("USIM칩을 확인해주세요.", toast());
        assertStarts(NewAlida_Login.class);

        phone(TelephonyManager.SIM_STATE_READY, "Vodafone", "+821012345678", true);
        start(NewAlida_Comfirm.class);
        // An operator name the screen does not recognise is rejected as an unopened device.
        assertEquals("개통되지 않은 단말기입니다.\n사용할 수 없습니다.", toast());
        assertStarts(NewAlida_Login.class);

        phone(TelephonyManager.SIM_STATE_READY, "SKTelecom", "+821012345678", false);
        NewAlida_Comfirm comfirm = start(NewAlida_Comfirm.class);
        assertEquals("설정에서 알리다 앱 권한을 모두 승인해 주세요.", toast());
        // At 2400 ms no screen has opened yet; at 2500 ms the app-details settings screen opens
        // and this screen finishes.
        later(2400);
        assertNull(shadowOf(app).getNextStartedActivity());
        later(100);
        Intent settings = waitForStart();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(comfirm.isFinishing());
        // a SIM that reports no line number, or one too short to be a mobile number
        for (String line : new String[] {null, "12345"}) {
            phone(TelephonyManager.SIM_STATE_READY, "SKTelecom", line, true);
            ShadowToast.reset();
            start(NewAlida_Comfirm.class);
            assertEquals("설정에서 알리다 앱 권한을 모두 승인해 주세요.", toast());
        }
        // None of the stopped cases may send a Certify request.
        assertTrue(stub.requests("/App/Certify.ad").isEmpty());
    }
}
