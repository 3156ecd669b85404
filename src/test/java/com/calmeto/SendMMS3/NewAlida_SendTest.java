/*
 * Checks NewAlida_Send, which sends every queued MMS for the member and reports each result.
 * phone() seeds a member plus the pid, carrier and phone that the sender uses. Started from the
 * dashboard's send button with check 1, it sends three messages through the stub and posts
 * MsgResult2.ad with seq 1 to 3, then finishes with a completion toast. Started with no extra and
 * an empty queue, it shows a toast, moves its task to the back and sends nothing.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;

public class NewAlida_SendTest extends AppTestBase {

    private void phone(String id, String pid) {
        member(id, "pass");
        prefs.edit().putString("pid", pid).putString("net", "SK").putString("phone", "010-1234-5678").commit();
    }

    @Test
    public void sendButtonSendsEveryQueuedMessageAndReportsIt() throws Exception {
        phone("alida", "P1001");
        start(NewAlida_MainFrame.class).findViewById(R.id.bt_main_send).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewAlida_Send.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("check", 0));
        NewAlida_Send send = start(NewAlida_Send.class, intent);
        waitFor(send::isFinishing);

        // stub.mms holds the MMS payloads the stub received, in the order they were sent.
        assertEquals(3, stub.mms.size());
        Map<String, String> first = stub.mms.get(0);
        assertEquals("01098765432/TYPE=PLMN", first.get("to"));
        // The from address is the stored phone number without its dashes, followed by the
        // /TYPE=PLMN suffix that both addresses carry.
        assertEquals("01012345678/TYPE=PLMN", first.get("from"));
        assertEquals("안녕하세요, 꽃집 봄맞이 할인 안내입니다.\n이번 주 모든 화분 20% 할인!", first.get("text"));
        // The image is the last part, and its size must equal that of stubs/files/sample.png on
        // disk.
        assertTrue(first.get("contentTypes").endsWith("|image/png"));
        assertTrue(first.get("sizes").endsWith("," + Files.size(Paths.get("stubs/files/sample.png"))));
        assertEquals("01076543210/TYPE=PLMN", stub.mms.get(2).get("to"));
        assertEquals("오늘 방문해 주셔서 감사합니다.", stub.mms.get(2).get("text"));
        for (int i = 0; i < 3; i++) {
            Map<String, String> r = stub.requests("/App/MsgResult2.ad").get(i);
            assertEquals("" + (i + 1), r.get("seq"));
            assertEquals("1", r.get("result"));
            assertEquals("P1001", r.get("pid"));
        }
        assertEquals("발송 중입니다.\n3/3", text(send, R.id.tv_send_text2));
        assertEquals("발송 완료", toast());
        // When started with check 1 from inside the app, the sender finishes without moving its
        // task back.
        assertFalse(shadowOf(send).isTaskMovedToBack());
    }

    @Test
    public void emptyQueueFromOutsideTheAppToastsAndGoesBack() throws Exception {
        phone("fullshop", "P1002");
        // There is no check extra and the queue is empty, so the sender treats the start as coming
        // from outside the app and moves its task to the back.
        NewAlida_Send send = start(NewAlida_Send.class);
        waitFor(send::isFinishing);
        assertEquals("발송할 메시지가 없습니다.", toast());
        assertTrue(shadowOf(send).isTaskMovedToBack());
        assertEquals(0, stub.mms.size());
        assertEquals(0, stub.requests("/App/MsgResult2.ad").size());
    }
}
