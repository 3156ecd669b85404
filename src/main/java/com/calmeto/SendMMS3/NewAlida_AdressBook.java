/*
 * Shows the phone's contacts in a checkable list, lets the user jump to names by Korean initial
 * consonant or by Latin first letter, and uploads the checked contacts under a group name.
 * ContactList fills three parallel lists (names, numbers, check flags) that the adapter, the jump
 * handlers, the row taps and the sync dialog all read by the same index. A sync starts from the
 * confirm button in CustomDialog, which copies the checked rows and opens CustomDialog2. A worker
 * thread then ticks MyHandler once per contact to move the progress bar and calls syncContact.
 * syncContact builds the JSON array and starts DBConnectTask, whose reply goes to JsonProcessing,
 * and a result of "1" closes the screen.
 */
package com.calmeto.SendMMS3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.CheckBox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in activity fields that the listeners, the adapter, both dialogs, the handler
 * and the background task share. The dialog constructors assign several of the view fields, so
 * those fields stay null until the matching dialog has been built.
 */
public class NewAlida_AdressBook extends Activity {

    RelativeLayout re_adress_back;

    ListView lv_adressbook;

    /**
     * tv_contactlist_text1 and tv_contactlist_text2 are scratch slots that getView points at the
     * current row's views on every call. The tv_sync_* fields are assigned only by the
     * CustomDialog constructor, and the tv_sprogress_* fields only by the CustomDialog2
     * constructor.
     */
    TextView tv_adress_title, tv_adress_text1, tv_adress_text2, tv_book_title,
            tv_book_text1, tv_book_text2, tv_book_text3, tv_book_text4, tv_book_text5
            , tv_book_text6, tv_book_text7, tv_book_text8, tv_book_text9,
            tv_book_text10, tv_book_text11, tv_book_text12, tv_book_text13,
            tv_book_text14, tv_book_text15, tv_book_text16, tv_contactlist_text1,
            tv_contactlist_text2, tv_sync_text1, tv_sync_text2, tv_sync_text3, tv_sync_text4, tv_sync_text5,
            tv_sprogress_text1, tv_sprogress_text3;

    /**
     * Holds the upload task while it runs; onPostExecute sets it back to null.
     */
    DBConnectTask mssqltask;

    /**
     * Created on the UI thread each time an upload starts, so the worker thread's progress
     * messages are handled where views may be changed.
     */
    MyHandler handler;
    ProgressBar studi_progress;
    ContactAdapter contactAdapter;
    EditText et_adress, et_sync;

    CheckBox cb_contactlist_check;

    CustomDialog customDialog;
    CustomDialog2 customDialog2;

    Typeface typeface, typeface2;

    JumpingBeans jumpingBeans1;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * name_list, number_list and contact_check grow together in ContactList, so index i means the
     * same phone row in all three, and that index is also the list view position.
     */
    ArrayList<String> name_list; // 名前
    ArrayList<String> number_list; // 番号
    /**
     * Filled from the checked rows when the group name is confirmed, keeping the order of the main
     * list; syncContact, syncContact2 and the progress text read these.
     */
    ArrayList<String> name_list_sort; // 同期化に送る名前リスト
    ArrayList<String> number_list_sort;  // 同期化に送る番号

    /**
     * One flag per row of name_list. The adapter, the row tap, select-all and the sync count all
     * read or flip it by position.
     */
    ArrayList<Boolean> contact_check;  // 送るコンタクトチェック
    private Cursor mCursor;  // アドレス変数

    /**
     * Select-all state: 1 means the next tap checks every row, and 2 means it unchecks them.
     * Single-row taps do not change it, so the button always follows its own last action.
     */
    int totalcheck = 1;
    /**
     * Result flag for abccheck: it is 1 while no letter has matched and becomes 2 on a hit, which
     * stops the letter-by-letter recursion.
     */
    int abcchekc = 1;
    /**
     * Index into the a-to-z array that abccheck is testing, from 0 to 25.
     */
    int abcIndex;
    /**
     * Number of progress ticks MyHandler has handled, shown as done/total. It is reset to 0 when
     * the sync dialog opens and again inside syncContact.
     */
    int syvccheck;

    /**
     * Response body that DBConnectTask builds by appending lines, so it must be empty before each
     * request; JsonProcessing and onPostExecute both clear it.
     */
    String getMsg = "";
    /**
     * groupname comes from the dialog field, or a fixed default when that field is blank.
     * adressbook holds the JSON array text with its brackets removed and is only logged.
     */
    String groupname, adressbook;

    /**
     * Both are created fresh each time the group name is confirmed and then filled by syncContact.
     * DBConnectTask sends jArray's text, so they must exist before the task runs.
     */
    JSONArray jArray;
    JSONObject jObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newalida_adressbook);
        // This private preferences file supplies the user id and pid that DBConnectTask sends with
        // each upload.
        prefs = getSharedPreferences("PrefName",
                Activity.MODE_PRIVATE);

        name_list = new ArrayList<String>();
        number_list = new ArrayList<String>();
        name_list_sort = new ArrayList<String>();
        number_list_sort = new ArrayList<String>();
        contact_check = new ArrayList<Boolean>();

        // Loaded once here and reused by the adapter rows and by both dialogs.
        typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
        typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");
        tv_adress_title = (TextView) findViewById(R.id.tv_adress_title);
        tv_adress_text1 = (TextView) findViewById(R.id.tv_adress_text1);
        tv_adress_text2 = (TextView) findViewById(R.id.tv_adress_text2);
        tv_adress_text1.setTypeface(typeface);
        tv_adress_text2.setTypeface(typeface);
        tv_adress_title.setTypeface(typeface2);


        re_adress_back = (RelativeLayout) findViewById(R.id.re_adress_back);
        re_adress_back.setOnClickListener(BackPageClcik);
        lv_adressbook = (ListView) findViewById(R.id.lv_adressbook);
        lv_adressbook.setVerticalScrollBarEnabled(false);
        // A row tap toggles that row's check flag. The adapter is attached to the list only at the
        // end of ContactList.
        lv_adressbook.setOnItemClickListener(contactListClick);
        // Built before any rows exist; it reads the activity's lists live, so it shows whatever
        // they hold when it is asked.
        contactAdapter = new ContactAdapter(this);
        tv_adress_text1.setOnClickListener(ContactClick);
        tv_adress_text2.setOnClickListener(ContactClick);
        et_adress = (EditText) findViewById(R.id.et_adress);
        et_adress.setTypeface(typeface);

        tv_book_title = (TextView) findViewById(R.id.tv_book_title);

        tv_book_text1 = (TextView) findViewById(R.id.tv_book_text1);
        tv_book_text2 = (TextView) findViewById(R.id.tv_book_text2);
        tv_book_text3 = (TextView) findViewById(R.id.tv_book_text3);
        tv_book_text4 = (TextView) findViewById(R.id.tv_book_text4);
        tv_book_text5 = (TextView) findViewById(R.id.tv_book_text5);
        tv_book_text6 = (TextView) findViewById(R.id.tv_book_text6);
        tv_book_text7 = (TextView) findViewById(R.id.tv_book_text7);
        tv_book_text8 = (TextView) findViewById(R.id.tv_book_text8);
        tv_book_text9 = (TextView) findViewById(R.id.tv_book_text9);
        tv_book_text10 = (TextView) findViewById(R.id.tv_book_text10);
        tv_book_text11 = (TextView) findViewById(R.id.tv_book_text11);
        tv_book_text12 = (TextView) findViewById(R.id.tv_book_text12);
        tv_book_text13 = (TextView) findViewById(R.id.tv_book_text13);
        tv_book_text14 = (TextView) findViewById(R.id.tv_book_text14);
        tv_book_text15 = (TextView) findViewById(R.id.tv_book_text15);
        tv_book_text16 = (TextView) findViewById(R.id.tv_book_text16); // abc

        tv_book_text1.setOnClickListener(searchClick);
        tv_book_text2.setOnClickListener(searchClick);
        tv_book_text3.setOnClickListener(searchClick);
        tv_book_text4.setOnClickListener(searchClick);
        tv_book_text5.setOnClickListener(searchClick);
        tv_book_text6.setOnClickListener(searchClick);
        tv_book_text7.setOnClickListener(searchClick);
        tv_book_text8.setOnClickListener(searchClick);
        tv_book_text9.setOnClickListener(searchClick);
        tv_book_text10.setOnClickListener(searchClick);
        tv_book_text11.setOnClickListener(searchClick);
        tv_book_text12.setOnClickListener(searchClick);
        tv_book_text13.setOnClickListener(searchClick);
        tv_book_text14.setOnClickListener(searchClick);
        tv_book_text15.setOnClickListener(searchClick);
        tv_book_text16.setOnClickListener(searchClick);

        // Searches as the user types. Names are scanned in list order, and the list scrolls to the
        // first one whose HangulUtils result contains the typed text anywhere (indexOf >= 0). The
        // letter buttons instead require a match at index 0.
        et_adress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int searchText = 0;
                try {
                    for (int i = 0; i < name_list.size(); i++) {
                        // The typed text goes to the helper as its second argument, in the same
                        // way the letter buttons pass their letter.
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), s.toString());
                        searchText = initialSound.indexOf(s.toString());
                        if (searchText >= 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the scan is only logged, and the list stays where it was.
                    Log.e("", e.getMessage(), e);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Starts ContactList from zero rows so the three parallel lists begin at equal length.
        name_list.clear();
        number_list.clear();
        contact_check.clear();

        // This call must come after the listeners and the adapter exist, because ContactList
        // attaches contactAdapter once the rows are loaded.
        ContactList(); // アドレスよみこむ処理
    }


    /**
     * Jumps the list to the first name under a tapped index letter. For a Hangul consonant, each
     * name is passed with that letter to HangulUtils and matches when the returned string starts
     * with it. ContactList sorts by display name, so the first match is the top of that letter's
     * block. # jumps to row 0, and abc hands off to abccheck.
     */
    View.OnClickListener searchClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int searchText = 0;
            // 1: not found yet, 2: found
            int check = 1;
            switch (v.getId()) {
                case R.id.tv_book_text1:
                    tv_book_title.setText("#");
                    // Row 0 is the top of the sorted list, so # needs no search.
                    lv_adressbook.setSelection(0);
                    break;
                case R.id.tv_book_text2: // ㄱ
                    tv_book_title.setText("ㄱ");
                    // The first pass takes the plain consonant and stops at the first matching
                    // row, setting check to 2.
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㄱ");
                        searchText = initialSound.indexOf("ㄱ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }
                    // The tense ㄲ is tried only when no row matched ㄱ, so ㄱ wins when both exist.
                    // For example, if row 5 matches ㄱ and row 3 matches ㄲ, row 5 is selected.
                    if (check == 1) {
                        for (int i = 0; i < name_list.size(); i++) {
                            String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㄲ");
                            searchText = initialSound.indexOf("ㄲ");
                            if (searchText == 0) {
                                Log.d("test", i + "번째");
                                lv_adressbook.setSelection(i);
                                check = 2;
                                break;
                            }
                        }
                    }
                    // The toast shows only when every pass missed. An empty list also ends here,
                    // because no loop body runs.
                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text3: // ㄴ
                    tv_book_title.setText("ㄴ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㄴ");
                        searchText = initialSound.indexOf("ㄴ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }
                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text4: // ㄷ
                    tv_book_title.setText("ㄷ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㄷ");
                        searchText = initialSound.indexOf("ㄷ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }
                    // Same fallback as ㄱ, here for ㄸ.
                    if (check == 1) {
                        for (int i = 0; i < name_list.size(); i++) {
                            String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㄸ");
                            searchText = initialSound.indexOf("ㄸ");
                            if (searchText == 0) {
                                Log.d("test", i + "번째");
                                lv_adressbook.setSelection(i);
                                check = 2;
                                break;
                            }
                        }
                    }

                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text5: // ㄹ
                    tv_book_title.setText("ㄹ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㄹ");
                        searchText = initialSound.indexOf("ㄹ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }
                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text6: // ㅁ
                    tv_book_title.setText("ㅁ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅁ");
                        searchText = initialSound.indexOf("ㅁ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }
                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text7: // ㅂ
                    tv_book_title.setText("ㅂ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅂ");
                        searchText = initialSound.indexOf("ㅂ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }

                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.tv_book_text8: // ㅅ
                    tv_book_title.setText("ㅅ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅅ");
                        searchText = initialSound.indexOf("ㅅ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }
                    // Same fallback, for ㅆ.
                    if (check == 1) {
                        for (int i = 0; i < name_list.size(); i++) {
                            String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅆ");
                            searchText = initialSound.indexOf("ㅆ");
                            if (searchText == 0) {
                                Log.d("test", i + "번째");
                                lv_adressbook.setSelection(i);
                                check = 2;
                                break;
                            }
                        }
                    }

                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text9: // ㅇ
                    tv_book_title.setText("ㅇ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅇ");
                        searchText = initialSound.indexOf("ㅇ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }
                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text10: // ㅈ
                    tv_book_title.setText("ㅈ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅈ");
                        searchText = initialSound.indexOf("ㅈ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }
                    // A second scan runs only when the first one found nothing, as in the other
                    // paired cases.
                    if (check == 1) {
                        for (int i = 0; i < name_list.size(); i++) {
                            String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅆ");
                            searchText = initialSound.indexOf("ㅉ");
                            if (searchText == 0) {
                                Log.d("test", i + "번째");
                                lv_adressbook.setSelection(i);
                                check = 2;
                                break;
                            }
                        }
                    }

                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text11: // ㅊ
                    tv_book_title.setText("ㅊ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅊ");
                        searchText = initialSound.indexOf("ㅊ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }
                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text12: // ㅋ
                    tv_book_title.setText("ㅋ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅋ");
                        searchText = initialSound.indexOf("ㅋ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째" + initialSound.indexOf("ㅋ"));
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }

                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.tv_book_text13: // ㅌ
                    tv_book_title.setText("ㅌ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅌ");
                        searchText = initialSound.indexOf("ㅌ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }

                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text14: // ㅍ
                    tv_book_title.setText("ㅍ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅍ");
                        searchText = initialSound.indexOf("ㅍ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }
                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text15: // ㅎ
                    tv_book_title.setText("ㅎ");
                    for (int i = 0; i < name_list.size(); i++) {
                        String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i), "ㅎ");
                        searchText = initialSound.indexOf("ㅎ");
                        if (searchText == 0) {
                            Log.d("test", i + "번째");
                            lv_adressbook.setSelection(i);
                            check = 2;
                            break;
                        }
                    }
                    if (check == 1) {
                        Toast.makeText(NewAlida_AdressBook.this, "찾으시는 초성이 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_book_text16:
                    tv_book_title.setText("abc");
                    // abccheck starts from the letter at abcIndex and reports through abcchekc, so
                    // both must be reset before every call.
                    abcIndex = 0;
                    abcchekc = 1;
                    abccheck(); // ABC 이니셜 검색
                    break;
                default:
                    break;
            }
            // Shows the chosen letter as a brief overlay. The Handler is created on the UI thread,
            // so its hide runs there about 250 ms later. Each tap posts its own hide, so on quick
            // taps an earlier hide can clear a later letter sooner.
            tv_book_title.setVisibility(View.VISIBLE);
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    tv_book_title.setVisibility(View.GONE);
                }
            }.sendEmptyMessageDelayed(0, 250);
        }
    };

    /**
     * Jumps to the first row whose name starts with the earliest letter present, trying "a", then
     * "b", up to "z". Each miss advances abcIndex and recurses, so it goes at most 26 calls deep.
     * The toast shows only when no letter matches at all.
     */
    public void abccheck() {
        String abcsearch[] = {"a", "b", "c", "d", "e", "f", "g", "h",
                "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
                "t", "u", "v", "w", "x", "y", "z"};

        for (int i = 0; i < name_list.size(); i++) {
            // The name is lowercased before the call and the result is lowercased again, so
            // "Chris" and "chris" both match "c". The match must be at index 0.
            String initialSound = HangulUtils.getHangulInitialSound(name_list.get(i).toLowerCase(), abcsearch[abcIndex]);
            initialSound = initialSound.toLowerCase();
            int searchText = initialSound.indexOf(abcsearch[abcIndex]);
            if (searchText == 0) {
                Log.d("test", i + "번째");
                abcchekc = 2;
                lv_adressbook.setSelection(i);
                break;
            }
        }
        // Only a miss advances the letter. For example, with no names under a or b but one under
        // c, calls run for index 0, 1 and 2 and stop with abcchekc at 2.
        if (abcchekc == 1) {
            abcIndex++;
            // This bound keeps abcIndex inside the 26-entry array. A miss on "z" makes the index
            // 26, which ends the search with the toast.
            if (abcIndex <= 25) {
                abccheck();
            } else {
                Toast.makeText(this, "찾으시는 초성이 없습니다.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * tv_adress_text1 starts a sync of the checked rows, and tv_adress_text2 toggles select-all.
     */
    View.OnClickListener ContactClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_adress_text1: // 동기화
                    // With nothing checked, only a toast appears and no upload state changes.
                    if (contact_check.contains(true)) {
                        Log.d("test", "동기화");
                        int check = 0;
                        // Counts the checked flags for the dialog text; for example, 3 checked out
                        // of 10 rows shows 3.
                        for (int i = 0; i < contact_check.size(); i++) {
                            if (contact_check.get(i) == true) {
                                check++;
                            }
                        }
                        // The dialog is built before tv_sync_text2 is set because its constructor
                        // is what assigns that field.
                        customDialog = new CustomDialog(NewAlida_AdressBook.this);
                        customDialog.show();
                        syvccheck = 0;
                        // Shows how many contacts will be sent and asks for the group name.
                        tv_sync_text2.setText("동기화 할려는 연락처의 개수는\n" + check + "개 입니다.\n\n등록할 그룹 명을 입력하세요.");
                    } else {
                        Log.d("test", "한개도 선택안됨");
                        Toast.makeText(NewAlida_AdressBook.this, "선택된 연락처가 없습니다.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_adress_text2: // 전체선택
                    // Each branch flips every flag, then calls notifyDataSetChanged so the visible
                    // rows redraw with their new checkboxes.
                    if (totalcheck == 1) {
                        for (int i = 0; i < contact_check.size(); i++) {
                            contact_check.set(i, true);
                        }
                        contactAdapter.notifyDataSetChanged();
                        totalcheck = 2;
                    } else if (totalcheck == 2) {
                        for (int i = 0; i < contact_check.size(); i++) {
                            contact_check.set(i, false);
                        }
                        contactAdapter.notifyDataSetChanged();
                        totalcheck = 1;
                    }
                    break;
            }
        }
    };

    /**
     * Loads one row per phone-number entry from the contacts provider, sorted by display name with
     * localized collation, so a contact with two numbers appears twice. Each number is hyphenated
     * according to its length. Name, number and an unchecked flag are appended at the same index.
     */
    public void ContactList() {
        String strName;
        String strNumber;
        mCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // With no rows, moveToFirst returns false, the lists stay empty and the adapter is still
        // attached, which gives an empty list.
        if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
            do {
                strName = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                strNumber = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.ACCOUNT_TYPE_AND_DATA_SET));
                // Ten characters split 3-3-4, so 0212345678 becomes 021-234-5678.
                if (strNumber.length() == 10) {
                    strNumber = strNumber.substring(0, 3) + "-" + strNumber.substring(3, 6) + "-" + strNumber.substring(6);
                } else if (strNumber.length() == 11) {
                    strNumber = strNumber.substring(0, 3) + "-" + strNumber.substring(3, 7) + "-" + strNumber.substring(7);
                } else if (strNumber.length() == 13 && strNumber.contains("+")) {
                    String a = strNumber.substring(strNumber.length() - 10, strNumber.length());
                    a = "0" + a;
                    a = a.substring(0, 3) + "-" + a.substring(3, 7) + "-" + a.substring(7);
                    strNumber = a;
                } else if (strNumber.length() == 12 && strNumber.contains("+")) {
                    // For 12 characters containing a plus, the last 9 digits get a leading 0 and
                    // split 3-3-4, so +82212345678 becomes 021-234-5678. Any other length is kept
                    // as it is, for example an already hyphenated 13-character number with no
                    // plus.
                    String a = strNumber.substring(strNumber.length() - 9, strNumber.length());
                    a = "0" + a;
                    a = a.substring(0, 3) + "-" + a.substring(3, 6) + "-" + a.substring(6);
                    strNumber = a;
                }
                // These three adds keep the parallel lists the same length.
                name_list.add(strName);
                number_list.add(strNumber);
                contact_check.add(false);
                Log.d("MyContactList", "Name : " + strName + " / Number : " + strNumber + "//" + mCursor.getCount());
            } while (mCursor.moveToNext());
        }
        // The cursor closes before the adapter is attached, since every row has already been
        // copied into the lists.
        mCursor.close();
        lv_adressbook.setAdapter(contactAdapter);
    }

    /**
     * Reads the activity's lists directly, so the row count and contents follow name_list,
     * number_list and contact_check. Whoever changes those lists calls notifyDataSetChanged
     * afterwards.
     */
    public class ContactAdapter extends BaseAdapter {
        /**
         * A single holder field, overwritten on every getView call rather than kept per row.
         */
        CustomViewHolder holder = null;
        private Context mContext = null;

        ContactAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return name_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in, and its views are stored
            // in a holder tag. A recycled row takes its views back from that tag. Either way, the
            // activity's row fields end up pointing at the current row's views before they are
            // filled.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.custom_contactlist, null);
                tv_contactlist_text1 = (TextView) convertView.findViewById(R.id.tv_contactlist_text1); // 이름
                tv_contactlist_text2 = (TextView) convertView.findViewById(R.id.tv_contactlist_text2); // 번호
                cb_contactlist_check = (CheckBox) convertView.findViewById(R.id.cb_contactlist_check); // 체크박스
                // The checkbox neither takes focus nor handles clicks, so a tap falls through to
                // the list's item listener, which is where the flag is flipped.
                cb_contactlist_check.setFocusable(false);
                cb_contactlist_check.setClickable(false);
                holder = new CustomViewHolder();
                holder.tvtitle = tv_contactlist_text1;
                holder.tvcontent = tv_contactlist_text2;
                holder.cbcontact = cb_contactlist_check;
                convertView.setTag(holder);
            } else {
                holder = (CustomViewHolder) convertView.getTag();
                tv_contactlist_text1 = holder.tvtitle;
                tv_contactlist_text2 = holder.tvcontent;
                cb_contactlist_check = holder.cbcontact;
            }
            tv_contactlist_text1.setTypeface(typeface);
            tv_contactlist_text2.setTypeface(typeface);
            tv_contactlist_text1.setText(name_list.get(position));
            tv_contactlist_text2.setText(number_list.get(position));
            // Every row, new or recycled, gets its text and check state from the lists, so a
            // recycled view never keeps the previous row's values.
            cb_contactlist_check.setChecked(contact_check.get(position));
            return convertView;
        }

        /**
         * Caches one row's views in its tag, so a recycled row skips the findViewById lookups.
         */
        public class CustomViewHolder {
            public TextView tvtitle;
            public TextView tvcontent;
            public CheckBox cbcontact;
        }

    }

    View.OnClickListener BackPageClcik = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Toggles the tapped row's flag. The position indexes contact_check directly because the
     * adapter shows rows in list order.
     */
    AdapterView.OnItemClickListener contactListClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            Log.d("test", position + "누름" + contact_check.size());
            if (contact_check.get(position) == true) {
                contact_check.set(position, false);
            } else {
                contact_check.set(position, true);
            }
            contactAdapter.notifyDataSetChanged();
        }
    };

    // 전송
    public void syncContact() {

        // Called from the worker thread after the progress ticks. It adds one JSON object per
        // selected contact to jArray with the hyphens removed, so 010-1234-5678 is sent as
        // 01012345678. A JSONException skips only that entry.
        for (int i = 0; i < name_list_sort.size(); i++) { // 같기화하기 위한 Json 구조 만들기{"name":"} 이런식으로
            JSONObject j = new JSONObject();
            try {
                // Json 누적을 쌓는다.
                j.put("name", name_list_sort.get(i));
                j.put("number", number_list_sort.get(i).replace("-", ""));
                jArray.put(j);
            } catch (JSONException e) {
                Log.d("testerror", "Data json err : " + e.getMessage());
            }
        }

        // jObject pairs the group with the array and is only logged. DBConnectTask sends groupname
        // and jArray as separate form fields.
        try {
            jObject.put("group", groupname);
            jObject.put("list", jArray);
        } catch (JSONException e) {
            Log.d("testerror", "Data json err : " + e.getMessage());
        }

        // Every [ and ] is removed, including any that appear inside a name. For example,
        // [{...},{...}] becomes {...},{...}.
        adressbook = jArray.toString().replace("[", "");
        adressbook = adressbook.replace("]", "");
        Log.d("testJson", jArray.toString());
        Log.d("testJson", adressbook);
        Log.d("testJson", jObject.toString());

        // The counter is reset before the request. The task reads jArray and groupname, both of
        // which are already set at this point.
        syvccheck = 0;
        mssqltask = new DBConnectTask();
        mssqltask.execute();
    }

    public void syncContact2() {
        // Logs the selected entry at index syvccheck, which must be below the selected count, and
        // then starts another upload with the current jArray and groupname.
        Log.d("결과", name_list_sort.get(syvccheck) + "//" + number_list_sort.get(syvccheck));
        mssqltask = new DBConnectTask();
        mssqltask.execute();
    }

    /**
     * Expects a JSON object with a result field. "1" shows success, closes the progress dialog and
     * finishes the activity, while any other value closes the dialog and shows a retry message. An
     * empty or malformed body, as left by a non-200 reply or a network error, throws and reaches
     * the catch, which shows the same retry message.
     */
    public void JsonProcessing(String json) {
        try {
            // This local variable shadows the jObject field, so parsing the reply leaves the
            // request payload untouched.
            JSONObject jObject = new JSONObject(json);
            String data = jObject.getString("result");
            if (data.equals("1")) {
                Log.d("test", "동기화 완료");
                Toast.makeText(NewAlida_AdressBook.this, "동기화 완료", Toast.LENGTH_SHORT).show();
                customDialog2.dismiss();
                finish();
            } else {
                customDialog2.dismiss();
                Toast.makeText(NewAlida_AdressBook.this, "동기화 실패 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            }
            getMsg = "";
        } catch (Exception e) {
            Toast.makeText(NewAlida_AdressBook.this, "동기화 실패 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            customDialog2.dismiss();
        }
    }

    /**************** 정보 다이어 로그 ******************/
    class CustomDialog extends Dialog implements View.OnClickListener {
        Context mContext;

        /**
         * Assigns the activity's tv_sync_* and et_sync fields, so any code that sets their text
         * must run after construction. The no-title feature is requested before setContentView
         * because a Dialog only accepts window features before its content is set.
         */
        public CustomDialog(Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.custom_sync);

            tv_sync_text1 = (TextView) findViewById(R.id.tv_sync_text1);  // 정보 == 고정
            tv_sync_text2 = (TextView) findViewById(R.id.tv_sync_text2); // 개수
            tv_sync_text3 = (TextView) findViewById(R.id.tv_sync_text3); // 고정
            tv_sync_text4 = (TextView) findViewById(R.id.tv_sync_text4); // 입력
            tv_sync_text5 = (TextView) findViewById(R.id.tv_sync_text5); // 취소 == 고정
            et_sync = (EditText) findViewById(R.id.et_sync); // 그룹이름 입력창
            tv_sync_text1.setTypeface(typeface2);
            tv_sync_text2.setTypeface(typeface);
            tv_sync_text3.setTypeface(typeface);
            tv_sync_text4.setTypeface(typeface);
            tv_sync_text5.setTypeface(typeface);
            et_sync.setTypeface(typeface);
            tv_sync_text4.setOnClickListener(this);
            tv_sync_text5.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Confirms the group name. The checked rows are copied into the sort lists in list
                // order; for example, flags [false, true, true] copy rows 1 and 2. The progress
                // dialog then opens and the timed worker starts.
                case R.id.tv_sync_text4: // 입력
                    customDialog.dismiss();
                    Log.d("test", "시작시작");
                    // Clearing first stops the selection from an earlier run from carrying over.
                    name_list_sort.clear();
                    number_list_sort.clear();

                    for (int i = 0; i < contact_check.size(); i++) {
                        if (contact_check.get(i)) {
                            name_list_sort.add(name_list.get(i));
                            number_list_sort.add(number_list.get(i));
                        }
                    }

                    Log.d("test", et_sync.getText().toString() + "//그룹이름");
                    // A blank field falls back to a fixed default group name.
                    if (et_sync.getText().toString().equals("") || et_sync.getText().toString().equals(null)) {
                        groupname = "미지정";
                    } else {
                        groupname = et_sync.getText().toString();
                    }
                    Log.d("test", groupname + "//그룹이름");
                    // CustomDialog2 is built before setMax because its constructor is what assigns
                    // studi_progress.
                    customDialog2 = new CustomDialog2(NewAlida_AdressBook.this);
                    customDialog2.show();
                    // The maximum equals the selected count and MyHandler adds 1 per message, so
                    // the bar fills exactly on the last tick.
                    studi_progress.setMax(name_list_sort.size());

                    // Fresh containers for this run. syncContact appends to jArray, so an old
                    // array would resend earlier entries.
                    jObject = new JSONObject();
                    jArray = new JSONArray();

                    // Created here on the UI thread, so handleMessage runs on the main looper,
                    // where the bar and text may be changed.
                    handler = new MyHandler();

                    // Sends one message per selected contact, 500 ms apart, so 4 contacts take
                    // about 2 seconds before syncContact runs on this same thread.
                    Thread myThread = new Thread() {
                        public void run() {
                            try {
                                for (int i = 0; i < name_list_sort.size(); i++) {
                                    Message msg = new Message();
                                    handler.sendMessage(msg);
                                    sleep(500); // 해당시간만큼 재운다.
                                }
                                try {
                                    interrupt();
                                    Log.d("test", "쓰레드 종료");
                                    syncContact(); // 데이터통신
                                } catch (Exception e) {

                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    myThread.start();

                    break;
                // Cancel closes the dialog and leaves the checked rows as they were.
                case R.id.tv_sync_text5:
                    customDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**************** 로딩 창 다이어로그 ******************/
    class CustomDialog2 extends Dialog implements View.OnClickListener {
        Context mContext;

        /**
         * Assigns the progress bar and both progress text fields, and starts animated dots on the
         * first text.
         */
        public CustomDialog2(Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            setContentView(R.layout.custom_sync_progress);

            tv_sprogress_text1 = (TextView) findViewById(R.id.tv_sprogress_text1);
            tv_sprogress_text3 = (TextView) findViewById(R.id.tv_sprogress_text3);
            studi_progress = (ProgressBar) findViewById(R.id.studi_progress);
            jumpingBeans1 = JumpingBeans.with(tv_sprogress_text1).appendJumpingDots().build();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    }

    /**
     * Each message advances the counter and the bar by one.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            syvccheck = syvccheck + 1;
            studi_progress.incrementProgressBy(1);
            // With 3 selected contacts, the text reads 1/3, then 2/3, then 3/3.
            tv_sprogress_text3.setText(syvccheck + "/" + name_list_sort.size());
            super.handleMessage(msg);
        }
    }


    /**
     * doInBackground posts the group and the contact array as a form-encoded body to the address
     * in NewAlida_Url.ADRESSBOOK. onPostExecute then hands the collected reply to JsonProcessing
     * on the UI thread.
     */
    private class DBConnectTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpURLConnection con = null;
            try {
                URL url = new URL(NewAlida_Url.ADRESSBOOK);
                // 접속
                System.setProperty("http.keepAlive", "false");
                con = (HttpURLConnection) url
                        .openConnection();
                con.setConnectTimeout(20000); // 20초동안 기다린후 응답이 없으면 종료
                // Reads also give up after 20 seconds. A timeout throws into the catch below.
                con.setReadTimeout(20000);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                // 서버와 연결후 JSON array 형태로 보낸다.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("userid",
                                prefs.getString("aotocheckid", ""))
                        .appendQueryParameter("pid", prefs.getString("pid", ""))
                        .appendQueryParameter("group", groupname)
                        .appendQueryParameter("list", jArray.toString());

                // getEncodedQuery gives percent-encoded key=value pairs joined by &, such as
                // userid=...&pid=...&group=...&list=%5B%7B..., and this string is written as the
                // request body. A missing preference is sent as an empty value.
                String query = builder.build().getEncodedQuery();

                // The body is written and closed before the response code is requested, because
                // getResponseCode sends the request and waits for the reply.
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                Log.d("test응답", con.getResponseCode() + "//");
                // Only a 200 reply is read. Any other code leaves getMsg empty, which
                // JsonProcessing reports as a failure.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // 읽기모드 지정
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(con.getInputStream(),
                                    "UTF-8"));
                    // 서버에서 보낸 JSON string 합치기
                    while (true) {
                        String line = reader.readLine();
                        // 읽어오는 라인이 없을때까지 반복
                        if (line == null) {
                            break;
                        }
                        // Lines are joined with no separator, which makes no difference to the
                        // JSON parser.
                        getMsg += line;
                    }
                    reader.close(); // 스트림 해제
                }
                con.disconnect(); // 연결 끊기
            } catch (Exception ex) {
                // Network and I/O errors are only logged, and onPostExecute still runs with
                // whatever getMsg holds.
                Log.d("test에러메세지", "" + ex.getMessage());
                con.disconnect(); // 연결 끊기
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so JsonProcessing can show toasts and dismiss
            // the dialog from here.
            mssqltask = null;

            Log.d("test결과", getMsg + "");
            // 서버와 연결하여 string json 문자열 정상적으로 받아왔는지 검사 후 실행
            JsonProcessing(getMsg);
            // getMsg is cleared here too, so the next request starts with an empty buffer even if
            // JsonProcessing threw before its own reset.
            getMsg = "";
        }
    }
}
