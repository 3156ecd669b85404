/*
 * Drives NewAlida_Login through its terms dialog and its login form. The using preference records
 * the terms choice: 1 after closing without ticking, 2 after ticking, and at 2 no new dialog
 * opens. The login helper presets using to 2, fills both fields and taps the login image. A good
 * pair saves aotocheck, id and password and opens NewAlida_Comfirm. Empty fields or a wrong
 * password leave the screen in place.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NewAlida_LoginTest extends AppTestBase {

    private NewAlida_Login login(String id, String pw) {
        // Presetting using to 2 keeps the terms dialog from opening over the form, as the last
        // step of the first test shows.
        prefs.edit().putInt("using", 2).commit();
        NewAlida_Login login = start(NewAlida_Login.class);
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(pw);
        login.findViewById(R.id.iv_login).performClick();
        return login;
    }

    @Test
    public void termsDialogStoresAgreementOnlyWhenTicked() {
        start(NewAlida_Login.class);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.tv_customusing_text3).performClick();
        assertEquals(1, prefs.getInt("using", 0));
        assertFalse(terms.isShowing());

        start(NewAlida_Login.class);
        terms = ShadowDialog.getLatestDialog();
        // Ticking re_clause_click1 before closing with tv_customusing_text3 raises the stored
        // value from 1 to 2.
        terms.findViewById(R.id.re_clause_click1).performClick();
        terms.findViewById(R.id.tv_customusing_text3).performClick();
        assertEquals(2, prefs.getInt("using", 0));

        start(NewAlida_Login.class);
        // The latest dialog is still the one from the second start, which proves no new dialog
        // opened at using 2.
        assertEquals(terms, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginSavesAccountAndOpensComfirm() throws Exception {
        login("alida", "pass1234");
        assertStarts(NewAlida_Comfirm.class);
        assertEquals("alida", stub.requests("/App/Login.ad").get(0).get("userid"));
        assertEquals(1, prefs.getInt("aotocheck", 0));
        assertEquals("alida", prefs.getString("aotocheckid", null));
        assertEquals("pass1234", prefs.getString("aotocheckpw", null));
    }

    @Test
    public void helpLinkOpensServiceSite() {
        prefs.edit().putInt("using", 2).commit();
        NewAlida_Login login = start(NewAlida_Login.class);
        login.findViewById(R.id.iv_problem).performClick();
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://app.example", view.getDataString());
    }

    @Test
    public void emptyFieldsAndWrongPasswordDoNotLogIn() throws Exception {
        // Both empty-field attempts are rejected before any request is sent, so the count of 1
        // checked further down comes from the wrong-password attempt alone.
        login("", "pass1234");
        assertEquals("아이디 또는 비밀번호를 입력하세요.", toast());
        login("alida", "");
        assertEquals("아이디 또는 비밀번호를 입력하세요.", toast());

        NewAlida_Login login = login("alida", "wrong");
        View error = login.findViewById(R.id.tv_login_error);
        // The error label turns visible only after the stub has replied, so the test waits before
        // counting requests.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(1, stub.requests("/App/Login.ad").size());
        assertNull(prefs.getString("aotocheckid", null));
        assertNull(shadowOf(app).getNextStartedActivity());
        // About 2.5 s later the label hides again, as INVISIBLE rather than GONE, so the layout
        // keeps its space.
        later(2500);
        assertEquals(View.INVISIBLE, error.getVisibility());
    }
}
