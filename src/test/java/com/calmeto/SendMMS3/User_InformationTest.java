/*
 * Starts User_Information under Robolectric and clicks its two image buttons, then reads the
 * intents it fired from the shadow activity's queue of started activities. The call button must
 * dial a fixed number, and the email button must open Gmail's compose screen with one recipient
 * and a body of device details.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import org.junit.Test;

public class User_InformationTest extends AppTestBase {

    @Test
    public void callAndEmailButtons() {
        User_Information info = start(User_Information.class);
        info.findViewById(R.id.iv_user_call).performClick();
        // Each getNextStartedActivity call takes the oldest unread intent, so the reads must
        // follow the order of the clicks.
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:070-0000-0000", call.getDataString());

        info.findViewById(R.id.iv_user_email).performClick();
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals("com.google.android.gm/com.google.android.gm.ComposeActivityGmail", mail.getComponent().flattenToString());
        assertArrayEquals(new String[] {"info@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body is built from the Build values of the running device, so the expected text is
        // assembled the same way instead of being written out.
        assertEquals("-----\n(기본정보)\n기기명:" + Build.MODEL + "\n제조사:" + Build.MANUFACTURER + "\nO.S버전:" + Build.VERSION.RELEASE
                + "\nApp버전:1.0\n-----", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
