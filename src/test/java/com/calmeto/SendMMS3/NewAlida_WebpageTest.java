/*
 * Checks NewAlida_Webpage, which picks a title and start URL from the webcheck extra and loads the
 * URL in wv_webpage. Its WebViewClient shows a loading dialog from page start until the page
 * finishes or fails. It shows a toast on error and keeps link clicks inside the view. The back
 * button steps through the history before finishing the activity.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NewAlida_WebpageTest extends AppTestBase {

    private NewAlida_Webpage page(String webcheck) {
        return start(NewAlida_Webpage.class, new Intent(app, NewAlida_Webpage.class).putExtra("webcheck", webcheck));
    }

    private static WebView web(NewAlida_Webpage p) {
        return p.findViewById(R.id.wv_webpage);
    }

    @Test
    public void pagesShowTitleAndLoadTheirUrl() {
        String[][] pages = {{"a", "공지사항", "http://service.example/mBoard/Index/Notice.ad"},
                {"b", "사용설명서", "http://service.example/Service/Manual.ad"},
                {"c", "서비스소개", "http://service.example/Service/Intro.ad"}};
        for (String[] p : pages) {
            NewAlida_Webpage w = page(p[0]);
            assertEquals(p[1], text(w, R.id.tv_webpage_title));
            assertEquals(p[2], shadowOf(web(w)).getLastLoadedUrl());
        }
    }

    @Test
    public void loadingDialogErrorToastAndBackThroughHistory() {
        NewAlida_Webpage w = page("a");
        WebView v = web(w);
        WebViewClient client = shadowOf(v).getWebViewClient();
        // The client is called directly, as the WebView would call it while navigating.
        String notice = "http://service.example/mBoard/Index/Notice.ad", link = "http://service.example/mBoard/View.ad";
        client.onPageStarted(v, notice, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(v, notice);
        assertFalse(loading.isShowing());
        client.onPageStarted(v, notice, null);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error closes the dialog even though
        // onPageFinished never came.
        client.onReceivedError(v, -2, "net::ERR_NAME_NOT_RESOLVED", notice);
        assertFalse(loading.isShowing());
        assertEquals("인터넷 상태를 확인해주세요", toast());

        // Returning true means the client loads the link into the same view itself instead of
        // handing it off.
        assertTrue(client.shouldOverrideUrlLoading(v, link));
        assertEquals(link, shadowOf(v).getLastLoadedUrl());
        // With two history entries, the first back press calls goBack once and the activity stays
        // open. The second press finishes it.
        shadowOf(v).pushEntryToHistory(notice);
        shadowOf(v).pushEntryToHistory(link);
        w.onBackPressed();
        assertEquals(1, shadowOf(v).getGoBackInvocations());
        assertFalse(w.isFinishing());
        w.onBackPressed();
        assertTrue(w.isFinishing());
    }
}
