/*
 * Opens NewAlida_Register with phone, carrier, token, model and id extras, then sends a battery
 * broadcast. The register button posts Regist.ad. For a new phone the stub returns pid P1003,
 * which is saved and then reused in Online.ad and SetConfig.ad before the dashboard opens. A phone
 * the stub already knows gets a duplicate toast and a return to login with aotocheck 3 and no pid.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Map;

import org.junit.Test;

public class NewAlida_RegisterTest extends AppTestBase {

    private NewAlida_Register register(String phone) {
        // With Wi-Fi on, the Online report after registration carries wifi Y.
        network(ConnectivityManager.TYPE_WIFI, true);
        Intent intent = new Intent(app, NewAlida_Register.class).putExtra("phone", phone).putExtra("net", "SK")
                .putExtra("gcm", "token-1").putExtra("model", "Pixel").putExtra("id", "alida");
        NewAlida_Register register = start(NewAlida_Register.class, intent);
        // The battery broadcast supplies the level 50 that the Online report repeats.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        return register;
    }

    @Test
    public void registerSavesPidReportsStateAndOpensDashboard() throws Exception {
        NewAlida_Register register = register("010-2222-3333");
        later(2000);
        assertEquals("alida", text(register, R.id.tv_register_text2));
        assertEquals("010-2222-3333", text(register, R.id.tv_register_text4));
        assertEquals("SK", text(register, R.id.tv_register_text6));
        assertEquals("token-1", text(register, R.id.tv_register_text8));

        register.findViewById(R.id.bt_register).performClick();
        assertStarts(NewAlida_MainFrame.class);
        Map<String, String> regist = stub.requests("/App/Regist.ad").get(0);
        assertEquals("010-2222-3333", regist.get("phone"));
        assertEquals("Pixel", regist.get("model"));
        String pid = prefs.getString("pid", null);
        // P1003 is the pid the stub hands out for this new phone, and the later requests must
        // carry the same value.
        assertEquals("P1003", pid);
        Map<String, String> online = stub.requests("/App/Online.ad").get(0);
        assertEquals(pid, online.get("pid"));
        assertEquals("50", online.get("battery"));
        assertEquals("Y", online.get("wifi"));
        Map<String, String> config = stub.requests("/App/SetConfig.ad").get(0);
        assertEquals(pid, config.get("pid"));
        // All four settings start as Y. Joining them into one string checks all four in a single
        // assertion.
        assertEquals("YYYY", config.get("msgRecieve") + config.get("call") + config.get("alarm") + config.get("vibe"));
    }

    @Test
    public void duplicatePhoneGoesBackToLogin() throws Exception {
        // 010-1234-5678 is already bound in the stub, so this registration is refused.
        register("010-1234-5678").findViewById(R.id.bt_register).performClick();
        waitFor(() -> "중복된 단말기 입니다.".equals(toast()));
        // The return to login comes some time after the toast, and 1.7 s covers that delay.
        later(1700);
        assertStarts(NewAlida_Login.class);
        assertEquals(3, prefs.getInt("aotocheck", 0));
        assertNull(prefs.getString("pid", null));
        // No Online report is sent for a refused registration.
        assertEquals(0, stub.requests("/App/Online.ad").size());
    }
}
