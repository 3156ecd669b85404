/*
 * Drives SendMMSActivity's send path without starting the activity: it sets the fields the send
 * reads, calls checkbitmap, then inspects the newest entry in stub.mms, the test base's record of
 * each message its MMS centre received. The carrier string (SK, KT, LG) decides the MMSC address,
 * the subject and the text part. An imagecheck of 2 adds an image read from alidatest/alidaimage
 * plus the extension on external storage. success is expected to read 1 on delivery, 0 for an
 * unknown carrier with nothing sent, and 2 when the centre is down.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SendMMSActivityTest extends AppTestBase {

    /**
     * The text, recipient and sender are fixed, so only carrier, title, image flag and extension
     * vary between tests; callers read success straight after checkbitmap returns, so these tests
     * rely on the send finishing inside that call.
     */
    private static SendMMSActivity send(String net, String title, int imagecheck, String extension) throws Exception {
        SendMMSActivity sm = new SendMMSActivity();
        sm.userNet = net;
        sm.mmstitle = title;
        sm.sendMms = "봄 할인 안내";
        sm.phNumber = "01098765432";
        sm.myphone = "01012345678";
        sm.imagecheck = imagecheck;
        sm.extension = extension;
        sm.checkbitmap();
        return sm;
    }

    /**
     * Earlier sends in the same test stay in stub.mms, so each check reads only the newest entry.
     */
    private Map<String, String> last() {
        return stub.mms.get(stub.mms.size() - 1);
    }

    @Test
    public void skMessageGoesToTheFirstMmsApn() throws Exception {
        assertEquals(1, send("SK", "제목", 1, null).success);
        Map<String, String> m = last();
        assertEquals("http://omms.nate.com:9082/oma_mms", m.get("url"));
        assertEquals("m-send-req", m.get("messageType"));
        // The recipient gets the /TYPE=PLMN suffix, and for SK the subject is the fixed MMSMessage
        // with a trailing space rather than the title.
        assertEquals("01098765432/TYPE=PLMN", m.get("to"));
        assertEquals("MMSMessage ", m.get("subject"));
        assertEquals("text/plain; charset=\"euc-kr\";", m.get("contentTypes"));
        assertEquals("봄 할인 안내", m.get("text"));
    }

    @Test
    public void carrierDecidesSubjectAndTextPart() throws Exception {
        assertEquals(1, send("KT", "제목", 1, null).success);
        assertEquals(" 제목", last().get("subject"));
        assertEquals("text/html", last().get("contentTypes"));
        assertEquals("봄 할인 안내 ", last().get("text"));
        send("LG", "제목", 1, null);
        assertEquals(" 제목", last().get("subject"));
        assertEquals("text/plain; charset=\"euc-kr\";", last().get("contentTypes"));
        assertEquals("봄 할인 안내", last().get("text"));
        // Empty, single-space and the literal text null all count as no title and fall back to the
        // default subject.
        for (String blank : new String[] {"", " ", "null"}) {
            send("KT", blank, 1, null);
            assertEquals(" MMSMessage ", last().get("subject"));
        }
        // One KT send, one LG send and three blank-title KT sends make 5; the unknown carrier XX
        // must add nothing, so the count stays 5.
        assertEquals(5, stub.mms.size());
        assertEquals(0, send("XX", "제목", 1, null).success);
        assertEquals(5, stub.mms.size());
    }

    @Test
    public void imagePartCarriesTheDownloadedFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "alidatest");
        dir.mkdirs();
        byte[] png = Files.readAllBytes(Paths.get("stubs/files/sample.png"));
        Files.write(new File(dir, "alidaimage.png").toPath(), png);
        assertEquals(1, send("SK", "제목", 2, ".png").success);
        assertEquals("text/plain; charset=\"euc-kr\";|image/png", last().get("contentTypes"));
        // sizes lists each part's byte length separated by commas: the text counted in EUC-KR
        // bytes, the image byte for byte as written.
        assertEquals("봄 할인 안내".getBytes("euc-kr").length + "," + png.length, last().get("sizes"));
        // an empty image file still ends the send
        Files.write(new File(dir, "alidaimage.gif").toPath(), new byte[0]);
        // Runs on a separate thread with a 20-second limit, so a send that hangs on a zero-length
        // image fails the test instead of blocking it.
        assertEquals(1, (int) Executors.newSingleThreadExecutor().submit(() -> send("SK", "제목", 2, ".gif").success)
                .get(20, TimeUnit.SECONDS));
        assertEquals("image/gif", last().get("contentTypes").split("\\|")[1]);
    }

    @Test
    public void unreachableMmsCentreIsAFailure() throws Exception {
        // With the stub centre stopped, the expected result is 2, which keeps a failed delivery
        // apart from 0, where no message was sent at all.
        stub.stop();
        assertEquals(2, send("SK", "제목", 1, null).success);
    }
}
