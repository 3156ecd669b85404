package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

public class NewAlida_IntroTest extends AppTestBase {

    @Test
    public void startSavesTokenAndLogsInWithSavedAccount() throws Exception {
        member("alida", "pass1234");
        NewAlida_Intro intro = start(NewAlida_Intro.class);
        assertEquals("현재버전 1.0", text(intro, R.id.tv_intro_text2));
        assertStarts(NewAlida_Comfirm.class);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("gcmId", null));
        assertEquals("pass1234", stub.requests("/App/Login.ad").get(0).get("passwd"));
    }

    @Test
    public void refusedLoginShowsToastAndOpensLogin() throws Exception {
        member("alida", "wrong");
        start(NewAlida_Intro.class);
        assertStarts(NewAlida_Login.class);
        assertEquals("로그인 서버 접속 실패, 다시 시도해주세요", toast());
    }
}
