/*
 * Shows that NewAlida_Setting restores stored settings setting1 to setting4 into switches
 * sw_setting2 to sw_setting5 and posts nothing on start. Each toggle flips the stored value and
 * posts SetConfig.ad with the pid and all four current values, under msgRecieve, call, alarm and
 * vibe.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;

import com.rey.material.widget.Switch;

import java.util.Map;

import org.junit.Test;

public class NewAlida_SettingTest extends AppTestBase {

    @Test
    public void switchesShowAndSaveTheFourSettings() throws Exception {
        member("alida", "pass1234");
        prefs.edit().putString("pid", "P1001").putString("setting1", "Y").putString("setting2", "N")
                .putString("setting3", "Y").putString("setting4", "N").commit();
        NewAlida_Setting setting = start(NewAlida_Setting.class);
        assertEquals("현재버전 1.0", text(setting, R.id.tv_setting_text12));
        int[] ids = {R.id.sw_setting2, R.id.sw_setting3, R.id.sw_setting4, R.id.sw_setting5};
        String[] keys = {"msgRecieve", "call", "alarm", "vibe"};
        String[] values = {"Y", "N", "Y", "N"};
        for (int i = 0; i < 4; i++) {
            Switch sw = setting.findViewById(ids[i]);
            assertEquals(values[i].equals("Y"), sw.isChecked());
        }
        // Restoring the switches from preferences must not post a config.
        assertEquals(0, stub.requests("/App/SetConfig.ad").size());
        for (int i = 0; i < 4; i++) {
            ((Switch) setting.findViewById(ids[i])).toggle();
            // values keeps the expected state, so each request also carries the earlier flips.
            // After the second toggle, for example, the values are N, Y, Y, N.
            values[i] = values[i].equals("Y") ? "N" : "Y";
            assertEquals(values[i], prefs.getString("setting" + (i + 1), null));
            // The request arrives asynchronously, so the test waits for i + 1 requests before
            // reading request i.
            waitForRequests("/App/SetConfig.ad", i + 1);
            Map<String, String> r = stub.requests("/App/SetConfig.ad").get(i);
            assertEquals("P1001", r.get("pid"));
            for (int k = 0; k < 4; k++) {
                assertEquals(keys[k], values[k], r.get(keys[k]));
            }
        }
    }
}
