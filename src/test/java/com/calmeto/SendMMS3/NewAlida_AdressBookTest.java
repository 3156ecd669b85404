/*
 * Tests the address book screen against a test contacts provider filled from name and number
 * pairs: the list order and the formatting of numbers, selection by row tap and select-all,
 * jumping by index buttons and by typed initials, and syncing the chosen contacts to the
 * ServiceStub under a group name. Helpers read list columns, tap rows and fill in the sync dialog.
 */
package com.calmeto.SendMMS3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NewAlida_AdressBookTest extends AppTestBase {

    /**
     * Contacts shown by the provider; each test sets it in open() before the screen queries.
     */
    static String[][] rows;

    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"display_name", "data1", "account_type_and_data_set"});
            String[][] sorted = rows.clone();
            // Sorts case-insensitively by name on a copy, so rows keeps the order the test passed
            // in.
            Arrays.sort(sorted, (x, y) -> String.CASE_INSENSITIVE_ORDER.compare(x[0], y[0]));
            // Every row reports the same account type value.
            for (String[] r : sorted) c.addRow(new Object[] {r[0], r[1], "com.google"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private NewAlida_AdressBook open(String... nameNumber) {
        // Pairs the varargs: even positions are names, odd positions are numbers.
        rows = new String[nameNumber.length / 2][];
        for (int i = 0; i < rows.length; i++) rows[i] = new String[] {nameNumber[2 * i], nameNumber[2 * i + 1]};
        // Registers the provider under the contacts authority, so the screen's contact query
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        member("alida", "pass1234");
        prefs.edit().putString("pid", "P1001").commit();
        return start(NewAlida_AdressBook.class);
    }

    private static String column(NewAlida_AdressBook book, int id) {
        ListView lv = book.findViewById(R.id.lv_adressbook);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // id 0 reads the check boxes as "v" or "-"; any other id reads that TextView and ends
            // each row with ";".
            b.append(id == 0 ? (((CheckBox) row.findViewById(R.id.cb_contactlist_check)).isChecked() ? "v" : "-")
                    : ((TextView) row.findViewById(id)).getText() + ";");
        }
        return b.toString();
    }

    private void tap(NewAlida_AdressBook book, int... positions) {
        for (int p : positions) shadowOf((ListView) book.findViewById(R.id.lv_adressbook)).performItemClick(p);
    }

    private void sync(NewAlida_AdressBook book, String group) throws Exception {
        // Opens the sync dialog, types the group name and confirms it.
        book.findViewById(R.id.tv_adress_text1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_sync)).setText(group);
        d.findViewById(R.id.tv_sync_text4).performClick();
    }

    private static int selected(NewAlida_AdressBook book) {
        return ((ListView) book.findViewById(R.id.lv_adressbook)).getSelectedItemPosition();
    }

    @Test
    public void chosenContactsAreSyncedUnderTheGroup() throws Exception {
        NewAlida_AdressBook book = open("박민수", "+821098765432", "김철수", "01012345678", "이수진", "+82212345678",
                "나영희", "0212345678", "정다운", "1588-1234");
        // Sorted by name, so the passed order 박, 김, 이, 나, 정 shows as 김, 나, 박, 이, 정.
        assertEquals("김철수;나영희;박민수;이수진;정다운;", column(book, R.id.tv_contactlist_text1));
        // "+8210…" and "+822…" are shown as domestic numbers with a leading 0, the same as numbers
        // already written that way; "1588-1234" stays as it is.
        assertEquals("010-1234-5678;021-234-5678;010-9876-5432;021-234-5678;1588-1234;",
                column(book, R.id.tv_contactlist_text2));
        // Rows 0 and 2 are 김철수 and 박민수.
        tap(book, 0, 2);
        sync(book, "VIP");
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.tv_sprogress_text3);
        waitFor(book::isFinishing);
        assertEquals("2/2", progress.getText().toString());
        assertEquals("동기화 완료", toast());
        // The stub stores digits only, so "+821098765432" arrives as "01098765432".
        assertEquals(List.of(Map.of("name", "김철수", "number", "01012345678"), Map.of("name", "박민수", "number", "01098765432")),
                stub.contacts("alida", "VIP"));
        assertEquals("P1001", stub.requests("/App/ContactRegist.ad").get(0).get("pid"));
    }

    @Test
    public void indexButtonsAndTypedInitialsSelectTheRightRow() throws Exception {
        NewAlida_AdressBook book = open("하늘", "1", "김철수", "2", "짱구", "3", "bob", "4", "또치", "5", "119안전", "6");
        // After sorting, 119안전, bob, 김철수, 또치, 짱구 and 하늘 occupy rows 0 to 5, and each button should
        // select the row given next to it.
        int[][] buttonRow = {{R.id.tv_book_text2, 2}, {R.id.tv_book_text4, 3}, {R.id.tv_book_text10, 4},
                {R.id.tv_book_text16, 1}, {R.id.tv_book_text15, 5}, {R.id.tv_book_text1, 0}};
        for (int[] br : buttonRow) {
            book.findViewById(br[0]).performClick();
            assertEquals(br[1], selected(book));
        }
        // None of those buttons shows a toast, because each one finds a row.
        assertNull(toast());
        book.findViewById(R.id.tv_book_text12).performClick();
        // No name starts with the initial of this button, so the screen shows a toast instead of
        // moving.
        assertEquals("찾으시는 초성이 없습니다.", toast());
        EditText search = book.findViewById(R.id.et_adress);
        // "ㅊㅅ" matches the initials of 철수 in row 2, "ㅉ" matches 짱구 in row 4, and 치, a full
        // syllable, matches the text of 또치 in row 3.
        String[][] typedRow = {{"ㅊㅅ", "2"}, {"ㅉ", "4"}, {"치", "3"}};
        for (String[] tr : typedRow) {
            search.setText(tr[0]);
            assertEquals(Integer.parseInt(tr[1]), selected(book));
        }
    }

    @Test
    public void rowTapAndSelectAllToggleTheChoice() throws Exception {
        NewAlida_AdressBook book = open("김철수", "01012345678", "나영희", "0212345678", "박민수", "01098765432");
        tap(book, 1);
        // Tapping a row toggles only that row.
        assertEquals("-v-", column(book, 0));
        book.findViewById(R.id.tv_adress_text2).performClick();
        // Select-all checks every row, whatever was checked before.
        assertEquals("vvv", column(book, 0));
        tap(book, 1);
        assertEquals("v-v", column(book, 0));
        book.findViewById(R.id.tv_adress_text2).performClick();
        // The second select-all clears every row, including the one tapped back off above.
        assertEquals("---", column(book, 0));
        // Syncing with nothing chosen shows a toast and opens no dialog.
        book.findViewById(R.id.tv_adress_text1).performClick();
        assertEquals("선택된 연락처가 없습니다.", toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyGroupNameIsSentAsUnassigned() throws Exception {
        NewAlida_AdressBook book = open("김철수", "01012345678");
        tap(book, 0);
        sync(book, "");
        waitFor(book::isFinishing);
        // An empty group name is stored under "미지정".
        assertEquals(List.of(Map.of("name", "김철수", "number", "01012345678")), stub.contacts("alida", "미지정"));
    }

    @Test
    public void failedSyncShowsFailureAndStays() throws Exception {
        NewAlida_AdressBook book = open("김철수", "01012345678");
        // With the stub stopped, the sync request fails, so the progress dialog must close, a
        // failure toast must show and the screen must stay open.
        stub.stop();
        tap(book, 0);
        sync(book, "VIP");
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("동기화 실패 다시 시도해주세요.", toast());
        assertFalse(book.isFinishing());
    }
}
