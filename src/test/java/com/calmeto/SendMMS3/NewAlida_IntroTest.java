/*
 * Launches NewAlida_Intro as the app's entry point and checks which screen follows. With a saved
 * account, the intro stores the Firebase token under gcmId and logs in with the saved password.
 * With aotocheck 3 it goes to NewAlida_Login without any login request. A refused password shows a
 * toast and also lands on login.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

public class NewAlida_IntroTest extends AppTestBase {

    private NewAlida_Intro launch() {
        // The launcher action and category match a start from the home screen, and setClass makes
        // the intent explicit for start.
        return start(NewAlida_Intro.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, NewAlida_Intro.class));
    }

    @Test
    public void startSavesTokenAndLogsInWithSavedAccount() throws Exception {
        member("alida", "pass1234");
        NewAlida_Intro intro = launch();
        assertEquals("현재버전 1.0", text(intro, R.id.tv_intro_text2));
        assertStarts(NewAlida_Comfirm.class);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("gcmId", null));
        assertEquals("pass1234", stub.requests("/App/Login.ad").get(0).get("passwd"));
    }

    @Test
    public void startAfterLogoutOpensLoginWithoutLoggingIn() throws Exception {
        member("alida", "pass1234");
        // 3 is the aotocheck value that logout leaves behind in NewAlida_MainFrameTest.
        prefs.edit().putInt("aotocheck", 3).commit();
        launch();
        // The move to login is not immediate, so each check calls later(500) until an activity has
        // been queued; only then does assertStarts run.
        waitFor(() -> {
            later(500);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        assertStarts(NewAlida_Login.class);
        assertTrue(stub.requests("/App/Login.ad").isEmpty());
    }

    @Test
    public void refusedLoginShowsToastAndOpensLogin() throws Exception {
        member("alida", "wrong");
        launch();
        assertStarts(NewAlida_Login.class);
        assertEquals("로그인 서버 접속 실패, 다시 시도해주세요", toast());
    }
}
