/*
 * Checks that NewAlida_Url.decode turns backslash-u escapes, upper- or lower-case hex, into
 * characters and passes other text through unchanged.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewAlida_UrlTest {

    @Test
    public void decodeTurnsEscapesIntoCharactersAndKeepsPlainText() throws Exception {
        assertEquals("로그인 ok, 남은 기간 30일", NewAlida_Url.decode("\\uB85C\\uadf8\\uC778 ok, \\uB0A8\\uC740 \\uAE30\\uAC04 30\\uC77C"));
        assertEquals("P1001", NewAlida_Url.decode("P1001"));
    }
}
