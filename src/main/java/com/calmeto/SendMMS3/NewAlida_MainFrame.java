/*
 * Runs a signed-in user's dashboard screen. It shows Wi-Fi state, send counts, a seven-day bar
 * chart and a profile picture, and it has a navigation drawer, a photo picker and an upload path.
 * Refreshing is one chain of requests on a single DBConnectTask type, and the shared field check
 * picks which request runs. Registering the battery receiver in onResume or on refresh starts the
 * chain: battery level, then the online report (5), then stats (4), then the image URL (1), then
 * the image download (2). Each step's onPostExecute starts the next step. A picture picked in the
 * dialog goes camera or album, then crop, then a saved JPEG, then the multipart upload (3), and
 * the same check and getMsg fields carry that request too.
 */
package com.calmeto.SendMMS3;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pkmmte.view.CircularImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single activity that owns every view, dialog, receiver and background request used by the
 * dashboard; the inner dialogs and the task read its fields directly.
 */
public class NewAlida_MainFrame extends FragmentActivity {
    /**
     * Current background request; each step nulls it and then assigns a fresh instance, because an
     * AsyncTask can be executed only once.
     */
    DBConnectTask mssqltask;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Typeface typeface, typeface2;

    LinearLayout ll_main_menu1, ll_main_menu2, ll_main_menu4, ll_main_menu5, ll_main_menu6;
    TextView tv_main_title, tv_main_menutitle, tv_main_menuname, tv_main_menutext1, tv_main_menutext2, tv_main_menutext3, tv_main_menutext5,
            tv_main_menutext6, tv_main_menutext7, tv_main_refresh, tv_main_menutext8, tv_main_menutext9, tv_main_menutext10,
            tv_main_menutext11, tv_main_menutext12, tv_main_menutext14, tv_main_menutext13, tv_main_die1, tv_main_die2, tv_main_die3;
    DrawerLayout drawerlayout;
    LinearLayout ll_mainnavi, ll_main_refresh;
    ScrollView sc_menu;
    CircularImageView iv_main_profile;
    RelativeLayout re_main_menu;
    CustomDialog customDialog;
    /**
     * Filled in onCreate from the package manager; its versionName is copied into appVer, which
     * the online report sends.
     */
    PackageInfo packageInfo;
    Loading_Dialog loading_dialog;

    private BackPressCloseHandler backPressCloseHandler;
    /**
     * Last parsed image-URL response, stored by JsonProcessing; nothing else in this class reads
     * it afterwards.
     */
    JSONObject reader;

    /**
     * Image URL taken from the "mdImage" response field; the check 2 download both opens it and
     * reads its extension from it.
     */
    String profileimage;
    /**
     * File extension (".jpg", ".gif" or ".png") picked from profileimage; it names the downloaded
     * temp file and is used again in onPostExecute to decode and delete that same file.
     */
    String strimge;
    /**
     * Version name sent as the "version" parameter of the online report; it stays null if the
     * package lookup in onCreate fails.
     */
    String appVer;
    /**
     * Directory under external storage where the cropped profile JPEG is written before upload and
     * deleted after it.
     */
    String ex_storage;
    /**
     * Battery percentage as text, set by onBatteryChanged just before the check 5 request reads it
     * as the "battery" parameter.
     */
    String bValue;
    // 화면가로,세로길이
    int screenWidth, screenHeight;
    // 그래프
    LinearLayout ll_graph;
    /**
     * Taken once in onCreate and used only for the date header, so the header does not roll over
     * while the activity stays alive.
     */
    Calendar cal;
    TextView tv_main_text1, tv_main_text2, tv_main_text7, tv_main_text8, tv_main_text9, tv_main_text10, tv_main_text11, tv_main_text12, tv_main_text13,
            tv_main_text14, tv_main_text15, tv_main_text16, tv_main_text17, tv_main_text18, tv_main_text19, tv_main_text20;
    /**
     * Day labels parsed from "weekList"; filled by JsonProcessing2 and cleared right after
     * showGraph, so each refresh starts with empty lists.
     */
    public ArrayList<String> day = null;
    /**
     * Per-day send counts as strings, in the same order as day; showGraph pads this list on the
     * left up to seven bars, and their values also decide the Y-axis range.
     */
    public ArrayList<String> daycount = null;
    Button bt_main_send;

    private Uri mImageCaptureUri; // 이미지 캡처
    /**
     * Request codes for startActivityForResult, which onActivityResult tells apart; every crop,
     * from the camera or from the album, comes back under CROP_FROM_CAMERA.
     */
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_ALBUM = 1;
    private static final int CROP_FROM_CAMERA = 2;

    /**
     * Decoded profile picture, kept after its downloaded file is deleted.
     */
    Bitmap bitmap_pr;
    /**
     * Selects which branch of DBConnectTask runs (1 image URL, 2 image download, 3 upload, 4
     * stats, 5 online report). It must be set before execute and left unchanged until that task's
     * onPostExecute, because both methods read it.
     */
    int check;
    /**
     * Response body built up line by line by doInBackground and reset to "" in onPostExecute, so
     * one response never runs into the next.
     */
    String getMsg = "";

    // http통신
    String twoHyphens;
    /**
     * Multipart pieces read by writeFormField and writeFileField; those helpers need boundary,
     * twoHyphens, CRLF and dataStream set before they are called.
     */
    String boundary;
    String CRLF;
    DataOutputStream dataStream = null;


    ProgressBar pb_gagi, progressBar2, progressBar3;
    /**
     * Static reference to the latest instance, so other classes can reach this activity's context.
     */
    public static Context mContext;

    SendMMSActivity sm;
    Wifi_Waring wifi_waring;

    ConnectivityManager cManager;
    NetworkInfo wifi;
    /**
     * Connectivity broadcast receiver, registered in onCreate and unregistered in onDestroy so its
     * lifetime matches the activity.
     */
    Networkcheck receiver;

    /**
     * "Y" when Wi-Fi is connected and "N" otherwise. It is set in onResume and in the refresh
     * handler, sent as the "wifi" report parameter, and checked after the image download to decide
     * whether to show the Wi-Fi warning.
     */
    String wifistate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newalida_mainframe);
        // Publishes this instance through the static field before any view work, so other classes
        // can use it during setup.
        mContext = this;
        cal = Calendar.getInstance();
        day = new ArrayList<String>();
        daycount = new ArrayList<String>();

        // Private preferences hold the saved user id ("aotocheckid"), "pid", "aotocheck" and
        // "netcheck"; the requests and the logout path use them.
        prefs = getSharedPreferences("PrefName", MODE_PRIVATE);

        typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
        typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");
        ex_storage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/alidatest";

        pb_gagi = (ProgressBar) findViewById(R.id.pb_gagi);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        tv_main_menutitle = (TextView) findViewById(R.id.tv_main_menutitle);
        tv_main_menuname = (TextView) findViewById(R.id.tv_main_menuname);
        // The drawer header shows the stored user id, or an empty string when none has been saved.
        tv_main_menuname.setText(prefs.getString("aotocheckid", ""));

        tv_main_menutext1 = (TextView) findViewById(R.id.tv_main_menutext1);
        tv_main_menutext2 = (TextView) findViewById(R.id.tv_main_menutext2);
        tv_main_menutext3 = (TextView) findViewById(R.id.tv_main_menutext3);
        tv_main_menutext5 = (TextView) findViewById(R.id.tv_main_menutext5);
        tv_main_menutext6 = (TextView) findViewById(R.id.tv_main_menutext6);
        tv_main_menutext7 = (TextView) findViewById(R.id.tv_main_menutext7);
        tv_main_menutext8 = (TextView) findViewById(R.id.tv_main_menutext8);
        tv_main_menutext9 = (TextView) findViewById(R.id.tv_main_menutext9);
        tv_main_menutext10 = (TextView) findViewById(R.id.tv_main_menutext10);
        tv_main_menutext11 = (TextView) findViewById(R.id.tv_main_menutext11);
        tv_main_menutext12 = (TextView) findViewById(R.id.tv_main_menutext12);
        tv_main_menutext13 = (TextView) findViewById(R.id.tv_main_menutext13);
        tv_main_menutext14 = (TextView) findViewById(R.id.tv_main_menutext14);


        tv_main_die1 = (TextView) findViewById(R.id.tv_main_die1);
        tv_main_die2 = (TextView) findViewById(R.id.tv_main_die2);
        tv_main_die3 = (TextView) findViewById(R.id.tv_main_die3);

        tv_main_die1.setTypeface(typeface2);
        tv_main_die2.setTypeface(typeface);
        tv_main_die3.setTypeface(typeface2);

        tv_main_refresh = (TextView) findViewById(R.id.tv_main_refresh);
        tv_main_refresh.setTypeface(typeface);

        iv_main_profile = (CircularImageView) findViewById(R.id.iv_main_profile);
        // The profile image shares the drawer click handler, whose iv_main_profile case opens the
        // photo-source dialog.
        iv_main_profile.setOnClickListener(NaviMenuClick);


        tv_main_title.setTypeface(typeface2);
        tv_main_menutitle.setTypeface(typeface);
        tv_main_menuname.setTypeface(typeface);

        tv_main_menutext1.setTypeface(typeface);
        tv_main_menutext2.setTypeface(typeface2);
        tv_main_menutext3.setTypeface(typeface2);
        tv_main_menutext5.setTypeface(typeface2);
        tv_main_menutext6.setTypeface(typeface2);
        tv_main_menutext7.setTypeface(typeface2);
        tv_main_menutext8.setTypeface(typeface);
        tv_main_menutext9.setTypeface(typeface);
        tv_main_menutext10.setTypeface(typeface);
        tv_main_menutext11.setTypeface(typeface);
        tv_main_menutext12.setTypeface(typeface);
        tv_main_menutext13.setTypeface(typeface);
        tv_main_menutext14.setTypeface(typeface);


        re_main_menu = (RelativeLayout) findViewById(R.id.re_main_menu);

        drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);

        // The drawer listener resets the menu scroll position each time the drawer closes.
        drawerlayout.setDrawerListener(checkDrawer);

        ll_main_refresh = (LinearLayout) findViewById(R.id.ll_main_refresh);

        ll_mainnavi = (LinearLayout) findViewById(R.id.ll_mainnavi);

        sc_menu = (ScrollView) findViewById(R.id.sc_menu);
        sc_menu.setVerticalScrollBarEnabled(false);

        // Tapping the menu area opens the navigation drawer; the drawer items below are all routed
        // through NaviMenuClick by view id.
        re_main_menu.setOnClickListener(MenuOnClick);

        ll_main_menu1 = (LinearLayout) findViewById(R.id.ll_main_menu1);
        ll_main_menu2 = (LinearLayout) findViewById(R.id.ll_main_menu2);
        ll_main_menu4 = (LinearLayout) findViewById(R.id.ll_main_menu4);
        ll_main_menu5 = (LinearLayout) findViewById(R.id.ll_main_menu5);
        ll_main_menu6 = (LinearLayout) findViewById(R.id.ll_main_menu6);
        ll_main_menu1.setOnClickListener(NaviMenuClick);
        ll_main_menu2.setOnClickListener(NaviMenuClick);
        ll_main_menu4.setOnClickListener(NaviMenuClick);
        ll_main_menu5.setOnClickListener(NaviMenuClick);
        ll_main_menu6.setOnClickListener(NaviMenuClick);
        tv_main_menutext8.setOnClickListener(NaviMenuClick);
        tv_main_menutext9.setOnClickListener(NaviMenuClick);
        tv_main_menutext10.setOnClickListener(NaviMenuClick);
        tv_main_menutext11.setOnClickListener(NaviMenuClick);
        tv_main_menutext12.setOnClickListener(NaviMenuClick);
        tv_main_menutext13.setOnClickListener(NaviMenuClick);

        // Back presses that do not close the drawer are passed to this handler from onBackPressed.
        backPressCloseHandler = new BackPressCloseHandler(this);

        // 메인
        tv_main_text1 = (TextView) findViewById(R.id.tv_main_text1);
        // Dashboard views: text12, 14, 15, 17 and 19 receive counts from JsonProcessing2, text8
        // shows the connection or quota status, and text10 shows the days left.
        tv_main_text2 = (TextView) findViewById(R.id.tv_main_text2);
        tv_main_text7 = (TextView) findViewById(R.id.tv_main_text7);
        tv_main_text8 = (TextView) findViewById(R.id.tv_main_text8);
        tv_main_text9 = (TextView) findViewById(R.id.tv_main_text9);
        tv_main_text10 = (TextView) findViewById(R.id.tv_main_text10);
        tv_main_text11 = (TextView) findViewById(R.id.tv_main_text11);
        tv_main_text12 = (TextView) findViewById(R.id.tv_main_text12);
        tv_main_text13 = (TextView) findViewById(R.id.tv_main_text13);
        tv_main_text14 = (TextView) findViewById(R.id.tv_main_text14);
        tv_main_text15 = (TextView) findViewById(R.id.tv_main_text15);
        tv_main_text16 = (TextView) findViewById(R.id.tv_main_text16);
        tv_main_text17 = (TextView) findViewById(R.id.tv_main_text17);
        tv_main_text18 = (TextView) findViewById(R.id.tv_main_text18);
        tv_main_text19 = (TextView) findViewById(R.id.tv_main_text19);
        tv_main_text20 = (TextView) findViewById(R.id.tv_main_text20);
        bt_main_send = (Button) findViewById(R.id.bt_main_send);

        tv_main_text1.setTypeface(typeface2);
        tv_main_text2.setTypeface(typeface);
        tv_main_text7.setTypeface(typeface);
        tv_main_text8.setTypeface(typeface);
        tv_main_text9.setTypeface(typeface2);
        tv_main_text10.setTypeface(typeface);
        tv_main_text11.setTypeface(typeface);
        tv_main_text12.setTypeface(typeface);
        tv_main_text13.setTypeface(typeface);
        tv_main_text14.setTypeface(typeface);
        tv_main_text15.setTypeface(typeface2);
        tv_main_text16.setTypeface(typeface);
        tv_main_text17.setTypeface(typeface2);
        tv_main_text18.setTypeface(typeface);
        tv_main_text19.setTypeface(typeface2);
        tv_main_text20.setTypeface(typeface);
        bt_main_send.setTypeface(typeface2);

        // Creates the working directory up front, so the profile download in the check 2 branch
        // can open its output file without creating parent folders.
        File file = new File(Environment.getExternalStorageDirectory() + "/alidatest");
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        // Reads this package's version name for the online report; if the lookup fails, appVer
        // stays null and is sent that way.
        try {
            packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            Log.i("version", packageInfo.versionName);
            appVer = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }


        // Screen width in pixels chooses the chart's text size and margins in showGraph, which
        // expects exact widths such as 720 or 1080.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Container that showGraph clears and refills. The date header set next adds 1 to
        // Calendar.MONTH because that field counts from 0, so January shows as 1.
        ll_graph = (LinearLayout) findViewById(R.id.ll_graph);
        // 날짜
        tv_main_text2.setText(cal.get(Calendar.YEAR) + "년 " + (cal.get(Calendar.MONTH) + 1) + "월 " + cal.get(Calendar.DATE) + "일");


        // The Wi-Fi state checked here at creation is checked again in onResume and on refresh,
        // which are the places that actually set wifistate.
        cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


        // 새로고침
        ll_main_refresh.setOnClickListener(refreshclick);

        // Both the refresh row and its label re-run the whole Wi-Fi check and request chain.
        tv_main_refresh.setOnClickListener(refreshclick);

        editor = prefs.edit();
        // Stores 1 under "netcheck" at creation; JsonProcessing2 stores 2 after a successful stats
        // load, and onDestroy stores 1 again.
        editor.putInt("netcheck", 1);
        editor.commit();

        // Listens for connectivity changes for the whole activity lifetime; onDestroy unregisters
        // it.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new Networkcheck(this);
        this.registerReceiver(receiver, filter);


        bt_main_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starting from the application context rather than the activity requires
                // FLAG_ACTIVITY_NEW_TASK, because Android rejects a non-activity start without it;
                // the "check" extra of 1 goes to NewAlida_Send.
                Intent intent1 = new Intent(getApplicationContext(), NewAlida_Send.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("check",1);
                getApplicationContext().startActivity(intent1);

            }

        });

        // Created once here and reused: onBatteryChanged shows it, and a finished download or a
        // JSON failure dismisses it.
        loading_dialog = new Loading_Dialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("test", "포즈로 빠진다");
        // Closes the Wi-Fi warning when the activity leaves the foreground, so the dialog does not
        // stay attached to a hidden window.
        if (wifi_waring != null && wifi_waring.isShowing()) {
            wifi_waring.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads Wi-Fi state again on each return to the foreground. A connected Wi-Fi turns the
        // status red and shows progressBar3 instead of progressBar2; otherwise the status is green
        // with the other bar.
        cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


        // wifistate must be set before the battery receiver fires, because the chain it starts
        // sends this value and later reads it after the image download.
        if (wifi.isConnected()) {
            wifistate = "Y";
            Log.d("test", "와이파이");
            tv_main_text8.setTextColor(Color.parseColor("#F36C60"));
            tv_main_text8.setText("wi-fi 해제바람");
            tv_main_die3.setText("Wi-fi");
            progressBar2.setVisibility(View.GONE);
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            wifistate = "N";
            tv_main_text8.setTextColor(Color.parseColor("#82d889"));
            tv_main_text8.setText("정상");
            tv_main_die3.setText("정상");
            progressBar3.setVisibility(View.GONE);
            progressBar2.setVisibility(View.VISIBLE);
        }

        // 베터리체크
        IntentFilter bfilter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so this registration delivers the current
        // level right away, and that delivery starts the refresh chain through onBatteryChanged.
        bfilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        bfilter.addAction(Intent.ACTION_BATTERY_LOW);
        bfilter.addAction(Intent.ACTION_BATTERY_OKAY);
        bfilter.addAction(Intent.ACTION_POWER_CONNECTED);
        bfilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(mBRBattery, bfilter);
    }

    // 베터리 체크 브로드 캐스트 리시버
    BroadcastReceiver mBRBattery = new BroadcastReceiver() {
        // Only ACTION_BATTERY_CHANGED does anything here; the low-battery branches are empty, and
        // the other registered actions match no branch at all.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED))
                onBatteryChanged(intent);
            if (action.equals(Intent.ACTION_BATTERY_LOW)) {
            }
            if (action.equals(Intent.ACTION_BATTERY_LOW)) {
            }
        }

        // Turns the first battery update into a percentage, shows the loading dialog, starts the
        // online report (check 5), then unregisters itself so that later battery updates do not
        // start more chains.
        public void onBatteryChanged(Intent intent) {
            // The level is scaled to a percentage with integer division. For example, level 45
            // with scale 100 gives 45, level 3 with scale 5 gives 60, and level 1 with scale 3
            // gives 33.
            int maxlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); // 현재 충전 상태를 받아옵니다.
            int scalemax = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100); // 기기별 사용량을 %단위로
            // 변경하기 위하여 사용됩니다.
            int intlevel = ((maxlevel * 100) / scalemax);
            bValue = String.valueOf(intlevel);

            Log.d("test", bValue + "//" + appVer);

            // Skips show() when the dialog is already visible, so a second refresh does not stack
            // another show call.
            if (!loading_dialog.isShowing()) {
                loading_dialog.show();
            }
            // check is assigned before the new task is executed, so doInBackground takes the
            // online-report branch.
            check = 5;
            mssqltask = new DBConnectTask();
            mssqltask.execute();

            // Unregistering a receiver that is no longer registered throws
            // IllegalArgumentException; it is caught so that a repeated or late callback does
            // nothing.
            try {
                unregisterReceiver(mBRBattery); // 배터리 정보 브로드캐스트를 해제
            } catch (IllegalArgumentException e) {
            }
        }
    };

    DrawerLayout.DrawerListener checkDrawer = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerOpened(View drawerView) {
            Log.i("test", "열림");

        }

        @Override
        public void onDrawerClosed(View drawerView) {
            Log.i("test", "닫힘");
            sc_menu.scrollTo(0, 0);

        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    View.OnClickListener refreshclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same Wi-Fi check and battery registration as onResume, so a tap re-runs the full
            // report, stats and image chain.
            cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifi.isConnected()) {
                wifistate = "Y";
                Log.d("test", "와이파이");
                tv_main_text8.setTextColor(Color.parseColor("#F36C60"));
                tv_main_text8.setText("wi-fi 해제바람");
                tv_main_die3.setText("Wi-fi");
                progressBar2.setVisibility(View.GONE);
                progressBar3.setVisibility(View.VISIBLE);
            } else {
                wifistate = "N";
                tv_main_text8.setTextColor(Color.parseColor("#82d889"));
                tv_main_text8.setText("정상");
                tv_main_die3.setText("정상");
                progressBar3.setVisibility(View.GONE);
                progressBar2.setVisibility(View.VISIBLE);
            }

            // 베터리체크
            IntentFilter bfilter = new IntentFilter();
            bfilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            bfilter.addAction(Intent.ACTION_BATTERY_LOW);
            bfilter.addAction(Intent.ACTION_BATTERY_OKAY);
            bfilter.addAction(Intent.ACTION_POWER_CONNECTED);
            bfilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            // Registering again after onBatteryChanged unregistered the receiver is what makes
            // each refresh produce exactly one sticky battery delivery.
            registerReceiver(mBRBattery, bfilter);
        }
    };
    View.OnClickListener NaviMenuClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id. The drawer entries close the drawer before they
            // navigate, while the footer links and the profile image leave it as it is.
            switch (v.getId()) {
                case R.id.ll_main_menu1:
                    drawerlayout.closeDrawer(ll_mainnavi);
                    Intent intent1 = new Intent();
                    intent1.setClass(NewAlida_MainFrame.this, NewAlida_Webpage.class);
                    // Both web-page entries open the same activity; only the "webcheck" extra ("a"
                    // or "b") tells them apart.
                    intent1.putExtra("webcheck", "a");
                    startActivity(intent1);
                    break;
                case R.id.ll_main_menu2:
                    drawerlayout.closeDrawer(ll_mainnavi);
                    Intent intent2 = new Intent();
                    intent2.setClass(NewAlida_MainFrame.this, NewAlida_Webpage.class);
                    intent2.putExtra("webcheck", "b");
                    startActivity(intent2);
                    break;
                case R.id.ll_main_menu4:
                    drawerlayout.closeDrawer(ll_mainnavi);
                    Intent intent4 = new Intent();
                    intent4.setClass(NewAlida_MainFrame.this, NewAlida_AdressBook.class);
                    startActivity(intent4);
                    break;
                case R.id.ll_main_menu5:
                    drawerlayout.closeDrawer(ll_mainnavi);
                    Intent intent5 = new Intent();
                    intent5.setClass(NewAlida_MainFrame.this, NewAlida_Setting.class);
                    startActivity(intent5);
                    break;
                case R.id.ll_main_menu6:
                    drawerlayout.closeDrawer(ll_mainnavi);
                    // Logout stores 3 under "aotocheck", then clears the task stack and starts the
                    // login screen as a new task with no transition animation, so back cannot
                    // return here.
                    editor = prefs.edit();
                    editor.putInt("aotocheck", 3);
                    editor.commit();
                    Intent intent6 = new Intent();
                    intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent6.setClass(NewAlida_MainFrame.this, NewAlida_Login.class);
                    startActivity(intent6);
                    overridePendingTransition(0, 0);
                    break;
                case R.id.tv_main_menutext8:
                    // The footer links open fixed service pages in whatever app handles
                    // ACTION_VIEW for an http URI.
                    Intent intent8 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://service-host.example/Main/Agreement.ad"));
                    startActivity(intent8);
                    break;
                case R.id.tv_main_menutext9:
                    Intent intent9 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://service-host.example/Main/Aboutus.ad"));
                    startActivity(intent9);
                    break;
                case R.id.tv_main_menutext10:
                    Intent intent10 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://service-host.example/Main/Policy.ad"));
                    startActivity(intent10);
                    break;
                case R.id.tv_main_menutext11:
                    Intent intent11 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://service-host.example/Main/Spam.ad"));
                    startActivity(intent11);
                    break;
                case R.id.tv_main_menutext12:
                    Intent intent12 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://service-host.example/Main/Teen.ad"));
                    startActivity(intent12);
                    break;
                case R.id.tv_main_menutext13:
                    // BlurBehind captures and blurs the current screen first; the user-information
                    // screen starts only in the completion callback, without animation, so the
                    // blurred snapshot is ready behind it.
                    BlurBehind.getInstance().execute(NewAlida_MainFrame.this,
                            new OnBlurCompleteListener() {
                                @Override
                                public void onBlurComplete() {
                                    Intent intent16 = new Intent(NewAlida_MainFrame.this, User_Information.class);
                                    intent16.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent16);
                                }
                            }
                    );
                    break;
                case R.id.iv_main_profile:
                    // A new dialog is built on each tap, so its views always pick up the current
                    // typefaces.
                    customDialog = new CustomDialog(NewAlida_MainFrame.this);
                    customDialog.show();
                    break;

            }
        }
    };
    View.OnClickListener MenuOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the drawer whose content view is ll_mainnavi; onBackPressed and the menu items
            // close the same view.
            drawerlayout.openDrawer(ll_mainnavi);
        }
    };

    /**
     * Photo-source chooser: option 2 picks from the album and option 3 uses the camera; profile1
     * is a title with no click listener.
     */
    class CustomDialog extends Dialog implements android.view.View.OnClickListener {
        Context mContext;

        TextView tv_custom_profile1, tv_custom_profile2, tv_custom_profile3;

        public CustomDialog(Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_twoselect);

            tv_custom_profile1 = (TextView) findViewById(R.id.tv_custom_profile1);
            tv_custom_profile2 = (TextView) findViewById(R.id.tv_custom_profile2);
            tv_custom_profile3 = (TextView) findViewById(R.id.tv_custom_profile3);

            tv_custom_profile1.setTypeface(typeface2);
            tv_custom_profile2.setTypeface(typeface);
            tv_custom_profile3.setTypeface(typeface);

            tv_custom_profile2.setOnClickListener(this);
            tv_custom_profile3.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_custom_profile2:
                    // The dialog is dismissed before the picker starts, so it is not left showing
                    // behind the returned activity.
                    dismiss();
                    Log.d("test", "사진앨범 누름");
                    doTakeAlbumAction(); // 앨범에서 가져오기
                    break;
                case R.id.tv_custom_profile3:
                    dismiss();
                    doTakePhotoAction(); // 카메라 촬영
                    Log.d("test", "카메라 누름");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Has the camera write a full-size image into a temp file named "tmp_" plus the current
     * milliseconds in external storage. mImageCaptureUri remembers that file for the crop step and
     * for deleting it afterwards.
     */
    private void doTakePhotoAction() // 카메라 촬영 후 이미지 가져오기
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String url = "tmp_" + String.valueOf(System.currentTimeMillis());
        mImageCaptureUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), url));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    /**
     * Opens the gallery picker; the chosen content URI comes back in data.getData() under
     * PICK_FROM_ALBUM.
     */
    private void doTakeAlbumAction() // 앨범에서 이미지 가져오기
    {
        Log.d("testggggggggggg", "sfddf");
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed pick, capture or crop ends the flow here, and the profile stays as
        // it was.
        if (resultCode != RESULT_OK) {
            Log.d("testggggggggggg", "sfddf22222222222");
            return;
        }

        Log.d("Test", "" + requestCode);
        switch (requestCode) {
            // The crop result carries the bitmap in the "data" extra because "return-data" was
            // true. The bitmap is shown at once, saved as ex_storage/profile.jpg at JPEG quality
            // 100, and then uploaded by the check 3 task.
            case CROP_FROM_CAMERA: {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    final Bitmap photo = extras.getParcelable("data");
                    BitmapDrawable drawable = new BitmapDrawable(photo);
                    iv_main_profile.setImageDrawable(drawable);
                    try {
                        File file = new File(ex_storage);
                        if (!file.isDirectory()) {
                            file.mkdirs();
                        }
                        FileOutputStream stream = new FileOutputStream(
                                ex_storage + "/" + "profile" + ".jpg");

                        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.close();

                    } catch (FileNotFoundException fe) {
                        Log.e("FileNotFoundException", fe.getMessage());
                    } catch (IOException ex) {
                        Log.e("IOException", ex.getMessage());
                    }
                    // The upload starts even if writing the file threw, since the catch blocks
                    // only log the error.
                    check = 3;
                    mssqltask = new DBConnectTask();
                    mssqltask.execute();
                }

                // Deletes the camera temp file once cropping is done; for an album pick the path
                // comes from a content URI, and the exists() test guards the delete.
                File f = new File(mImageCaptureUri.getPath());
                if (f.exists()) {
                    f.delete();
                }
                break;
            }
            // No break: after saving the picked URI, control falls into the camera case, so both
            // sources send their image to the same crop request.
            case PICK_FROM_ALBUM: {
                mImageCaptureUri = data.getData();
                Log.d("test", mImageCaptureUri + "");
            }
            case PICK_FROM_CAMERA: {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(mImageCaptureUri, "image/*");

                if (requestCode == PICK_FROM_CAMERA) {
                    // Camera crops are sized to the profile view's current pixel size and fixed at
                    // a 1:1 aspect. Album crops get only the 1:1 aspect and no output size.
                    intent.putExtra("outputX", iv_main_profile.getWidth());
                    intent.putExtra("outputY", iv_main_profile.getHeight());
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                }

                if (requestCode == PICK_FROM_ALBUM) {
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                }

                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                // Both sources request CROP_FROM_CAMERA, so every crop returns to the same branch
                // above.
                if (requestCode == PICK_FROM_CAMERA) {
                    startActivityForResult(intent, CROP_FROM_CAMERA);

                } else if (requestCode == PICK_FROM_ALBUM) {
                    startActivityForResult(intent, CROP_FROM_CAMERA);
                }
                break;
            }
        }
    }

    /**
     * Warning dialog shown after the profile download when wifistate is "Y"; text5 closes it, and
     * onPause dismisses it too.
     */
    public class Wifi_Waring extends Dialog implements android.view.View.OnClickListener {
        Context mContext;

        TextView tv_wifi_text1, tv_wifi_text2, tv_wifi_text3, tv_wifi_text4, tv_wifi_text5;

        public Wifi_Waring(Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_wifiwaring);

            tv_wifi_text1 = (TextView) findViewById(R.id.tv_wifi_text1);
            tv_wifi_text2 = (TextView) findViewById(R.id.tv_wifi_text2);
            tv_wifi_text3 = (TextView) findViewById(R.id.tv_wifi_text3);
            tv_wifi_text4 = (TextView) findViewById(R.id.tv_wifi_text4);
            tv_wifi_text5 = (TextView) findViewById(R.id.tv_wifi_text5);

            tv_wifi_text1.setTypeface(typeface2);
            tv_wifi_text2.setTypeface(typeface);
            tv_wifi_text3.setTypeface(typeface);
            tv_wifi_text4.setTypeface(typeface);
            tv_wifi_text5.setTypeface(typeface);

            tv_wifi_text5.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_wifi_text5:
                    dismiss();
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        Log.d("back", "백키 누름");

        // Back first closes an open drawer; only with the drawer closed does it go to the close
        // handler.
        if (drawerlayout.isDrawerOpen(ll_mainnavi)) {
            drawerlayout.closeDrawer(ll_mainnavi);
        } else {
            backPressCloseHandler.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("test", "앱 종료됨");
        try {
            // The connectivity receiver may already be gone; IllegalArgumentException from a
            // second unregister is swallowed.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }

        editor = prefs.edit();
        editor.putInt("netcheck", 1);
        editor.commit();
    }

    /**
     * One task type serves every request. The branch is chosen by the outer check field, each
     * response is appended to getMsg, and onPostExecute on the UI thread starts the next step of
     * the chain.
     */
    private class DBConnectTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Void doInBackground(Void... unused) {
            BufferedReader br = null;
            // Image-URL lookup: POSTs userid as a form-encoded body with 20-second connect and
            // read timeouts; a 200 response is read into getMsg as lines joined without
            // separators.
            if (check == 1) {
                HttpURLConnection con = null;
                try {
                    URL url = new URL("http://service-host.example/App/GetMemberImage.ad");
                    // Each branch sets http.keepAlive to false before opening its connection,
                    // which affects every later HttpURLConnection in the process.
                    System.setProperty("http.keepAlive", "false");
                    // The connection is wrapped by the Firebase Performance helper so the request
                    // is measured; it is then used as a plain HttpURLConnection.
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    con.setConnectTimeout(20000);// 서버접속시 연결지연 설정시간
                    con.setReadTimeout(20000);// 서버접속시 지연설정시간
                    con.setRequestMethod("POST");// 접속방식 설정 post,get

                    con.setDoInput(true); // 받아오는것
                    con.setDoOutput(true);// 보내는것

                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("userid", prefs.getString("aotocheckid", ""));
                    // The encoded query doubles as the POST body, for example "userid=abc" with
                    // its special characters percent-encoded.
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = con.getOutputStream();
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os,
                            "UTF-8"));
                    bw.write(query);
                    bw.flush();
                    bw.close();
                    os.close();

                    Log.d("test응답", con.getResponseCode() + "//");
                    // A status other than 200 leaves getMsg empty, so the JSON parsing that
                    // follows fails and shows the reload toast.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                        String temp;
                        while ((temp = br.readLine()) != null) {
                            getMsg += temp;
                        }
                        br.close();
                    }
                    con.disconnect();
                } catch (Exception e) {
                    Log.d("test에러메세지", "" + e.getMessage());
                    con.disconnect();

                }
            } else if (check == 2) {
                // Picks the saved file's extension from the URL by the first match: jpg or jpeg,
                // then gif, then png. For example, a URL ending in ".PNG" matches only the
                // lowercase png test and gives ".png".
                if (profileimage.toLowerCase().contains(".jpg")||profileimage.contains(".jpeg")) {
                    strimge = ".jpg";
                } else if (profileimage.toLowerCase().contains(".gif")) {
                    strimge = ".gif";
                } else if (profileimage.toLowerCase().contains(".png")) {
                    strimge = ".png";
                }

                HttpURLConnection con = null;
                try {
                    // Downloads the image with a plain GET and streams it into alidatest/profile
                    // plus the extension, in chunks of up to 1024 bytes until read returns -1.
                    URL myFileUrl = new URL(profileimage);
                    // 서버와 접속하는 클라이언트 객체 생성
                    System.setProperty("http.keepAlive", "false");
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myFileUrl.openConnection());
                    con.setConnectTimeout(20000);// 서버접속시 연결지연 설정시간
                    con.setReadTimeout(20000);// 서버접속시 지연설정시간
                    con.setDoInput(true); // 받아오는것
                    int len = con.getContentLength();

                    Log.d("test응답", con.getResponseCode() + "//");
                    Log.d("test이미지길이", len + "//");
                    byte[] tmpByte = new byte[1024];    //버퍼역할
                    InputStream is = con.getInputStream();   //input스트림 생성
                    File file = new File(Environment.getExternalStorageDirectory() + "/alidatest", "profile" + strimge);
                    FileOutputStream fos = new FileOutputStream(file);    //파일 저장 스트림
                    int read;

                    while ((read = is.read(tmpByte)) != -1) {
                        fos.write(tmpByte, 0, read);
                    }

                    is.close();
                    fos.close();
                    con.disconnect();

                    // A successful download returns here; the outer return null is reached only
                    // after an exception has been handled.
                    return null;
                } catch (NullPointerException e) {
                    if (con != null) con.disconnect();

                } catch (Exception e) {
                    if (con != null) con.disconnect();

                }
            } else if (check == 3) {
                // Profile upload: a multipart POST with a userid text part and an mdImage file
                // part named profile.jpg, separated by the literal boundary "*****".
                HttpURLConnection con = null;
                try {
                    URL url = new URL(
                            "http://service-host.example/App/UploadMemberImage.ad");
                    System.setProperty("http.keepAlive", "false");
                    con = (HttpURLConnection) FirebasePerfUrlConnection
                            .instrument(url.openConnection());

                    con.setConnectTimeout(20000);// 서버접속시 연결지연 설정시간
                    con.setReadTimeout(20000);// 서버접속시 지연설정시간
                    con.setRequestMethod("POST");// 접속방식 설정 post,get

                    con.setDoInput(true); // 받아오는것
                    con.setDoOutput(true);// 보내는것

                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestProperty("Content-Type",
                            "multipart/form-data;boundary=" + "*****");

                    DataOutputStream dos = new DataOutputStream(
                            con.getOutputStream());

                    // The body opens with CRLF and "--*****", and each part's headers end with a
                    // blank line (CRLF CRLF) before the part's content.
                    dos.writeBytes("\r\n--" + "*****" + "\r\n");
                    dos.writeBytes("Content-Disposition: form-data; name=\""
                            + "userid" + "\"\r\n\r\n"
                            + prefs.getString("aotocheckid", ""));
                    dos.writeBytes("\r\n--" + "*****" + "\r\n");
                    dos.writeBytes("Content-Disposition: form-data; name=\""
                            + "mdImage" + "\"; filename=\"" + "profile.jpg"
                            + "\"\r\n");
                    dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

                    // Reads the saved crop in chunks of at most 1024 bytes, sized by available().
                    // For example, a 2500-byte file is sent as 1024, 1024 and 452 bytes; then
                    // available() is 0, read returns 0 and the loop stops.
                    FileInputStream fin = new FileInputStream(
                            ex_storage + "/profile.jpg");
                    int bytes = Math.min(fin.available(), 1024);
                    byte[] b = new byte[bytes];
                    int bytesRead = fin.read(b, 0, bytes);
                    while (bytesRead > 0) {
                        DataOutputStream dataStream = new DataOutputStream(
                                con.getOutputStream());
                        dataStream.write(b, 0, bytes);
                        bytes = Math.min(fin.available(), 1024);
                        bytesRead = fin.read(b, 0, bytes);
                    }
                    // The closing boundary "--*****--" ends the multipart body before it is
                    // flushed and the response code is read.
                    fin.close();
                    // closing boundary
                    dos.writeBytes("\r\n--" + "*****" + "--\r\n");
                    dos.flush();
                    dos.close();


                    Log.d("test이미지 업로드응답", con.getResponseCode() + "//");

                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        br = new BufferedReader(new InputStreamReader(
                                con.getInputStream(), "UTF-8"));
                        String temp;
                        while ((temp = br.readLine()) != null) {
                            getMsg += temp;
                        }
                        br.close();
                    }

                    con.disconnect();
                } catch (Exception e) {
                    Log.d("test에러메세지", "" + e.getMessage());
                    con.disconnect();
                }
            } else if (check == 4) {
                // Stats request: POSTs userid and pid, and a 200 response goes to JsonProcessing2
                // through getMsg.
                HttpURLConnection con = null;
                try {
                    URL url = new URL("http://service-host.example/App/Info.ad");
                    System.setProperty("http.keepAlive", "false");
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    con.setConnectTimeout(20000);// 서버접속시 연결지연 설정시간
                    con.setReadTimeout(20000);// 서버접속시 지연설정시간
                    con.setRequestMethod("POST");// 접속방식 설정 post,get

                    con.setDoInput(true); // 받아오는것
                    con.setDoOutput(true);// 보내는것

                    Uri.Builder builder = new Uri.Builder().appendQueryParameter("userid", prefs.getString("aotocheckid", "")).
                            appendQueryParameter("pid", prefs.getString("pid", ""));
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = con.getOutputStream();
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os,
                            "UTF-8"));
                    bw.write(query);
                    bw.flush();
                    bw.close();
                    os.close();

                    Log.d("test응답", con.getResponseCode() + "//");
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                        String temp;
                        while ((temp = br.readLine()) != null) {
                            getMsg += temp;
                        }
                        br.close();
                    }
                    con.disconnect();
                } catch (Exception e) {
                    Log.d("test에러메세지", "" + e.getMessage());
                    con.disconnect();
                }
            } else if (check == 5) {
                // Online report: uses 5-second timeouts instead of 20, and posts userid, pid,
                // state=1, battery, version and wifi, for example "…&state=1&battery=45&wifi=N".
                HttpURLConnection con = null;
                try {
                    URL url = new URL("http://service-host.example/App/Online.ad");
                    System.setProperty("http.keepAlive", "false");
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    con.setConnectTimeout(5000);// 서버접속시 연결지연 설정시간
                    con.setReadTimeout(5000);// 서버접속시 지연설정시간
                    con.setRequestMethod("POST");// 접속방식 설정 post,get

                    con.setDoInput(true); // 받아오는것
                    con.setDoOutput(true);// 보내는것

                    Uri.Builder builder = new Uri.Builder().appendQueryParameter("userid", prefs.getString("aotocheckid", "")).
                            appendQueryParameter("pid", prefs.getString("pid", "")).appendQueryParameter("state", "1")
                            .appendQueryParameter("battery", bValue).appendQueryParameter("version", appVer)
                            .appendQueryParameter("wifi", wifistate);
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = con.getOutputStream();
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os,
                            "UTF-8"));
                    bw.write(query);
                    bw.flush();
                    bw.close();
                    os.close();

                    Log.d("test응답", con.getResponseCode() + "//");
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                        String temp;
                        while ((temp = br.readLine()) != null) {
                            getMsg += temp;
                        }
                        br.close();
                    }
                    con.disconnect();
                } catch (Exception e) {
                    Log.d("test에러메세지", "" + e.getMessage());
                    con.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Each branch clears mssqltask and getMsg. Branches 1, 4 and 5 start the next request,
            // so one refresh runs 5, then 4, then 1, then 2.
            if (check == 1) {
                mssqltask = null;
                Log.i("이미지", getMsg + "");
                JsonProcessing(getMsg);
                getMsg = "";
            } else if (check == 2) {
                // The download is the last step of the chain, so the loading dialog shown by
                // onBatteryChanged is closed here.
                loading_dialog.dismiss();
                mssqltask = null;
                Log.i("이미지", getMsg + "");
                getMsg = "";

                // The file is decoded into bitmap_pr and then deleted, so the picture stays only
                // in memory and in the view.
                bitmap_pr = BitmapFactory.decodeFile(Environment
                        .getExternalStorageDirectory() + "/alidatest/profile" + strimge);
                BitmapDrawable drawable = new BitmapDrawable(bitmap_pr);
                iv_main_profile.setImageDrawable(drawable);

                File tempFile = new File(Environment
                        .getExternalStorageDirectory() + "/alidatest/profile" + strimge);

                if (tempFile.exists()) {
                    tempFile.delete();
                    Log.i("이미지삭제", "삭제됨");
                }

                // wifistate comes from the most recent onResume or refresh check; "Y" raises the
                // Wi-Fi warning once the dashboard has loaded.
                if (wifistate.equals("Y")) {
                    wifi_waring = new Wifi_Waring(NewAlida_MainFrame.this);
                    wifi_waring.show();
                }

            } else if (check == 3) {
                mssqltask = null;
                Log.i("이미지", getMsg + "");
                getMsg = "";
                // After the upload the local profile.jpg is deleted whatever the response was.
                File file = new File(ex_storage + "/profile.jpg");

                if (file.exists()) {
                    file.delete();
                    Log.i("이미지삭제", "삭제됨");
                }
            } else if (check == 4) {
                mssqltask = null;
                Log.i("이미지", getMsg + "");
                JsonProcessing2(getMsg);
                getMsg = "";
            } else if (check == 5) {
                mssqltask = null;
                Log.i("이미지", getMsg + "");
                getMsg = "";
                // The report's response is discarded; check is set to 4 before the stats request
                // is created.
                check = 4;
                mssqltask = new DBConnectTask();
                mssqltask.execute();
            }
        }
    }

    /**
     * Parses the stats response, whose "data" field is itself a JSON string, fills the dashboard
     * and draws the chart, then starts the image-URL request. Any parse or number error closes the
     * loading dialog, shows a reload toast and ends the chain.
     */
    public void JsonProcessing2(String gson) {
        try {
            JSONObject reader = new JSONObject(gson);
            JSONObject reader2 = new JSONObject(reader.getString("data"));

            tv_main_text12.setText(reader2.getString("sendCNT"));

            // Only an exact sendCNT of 190 or 480 switches the bar to the custom_progress3
            // drawable and the status to the exceeded text.
            if (Integer.parseInt(reader2.getString("sendCNT")) == 190) {
                pb_gagi.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress3));
                tv_main_die3.setText("초과");
                tv_main_text8.setText("일일발송량 초과");
                progressBar2.setVisibility(View.GONE);
                progressBar3.setVisibility(View.VISIBLE);
            }

            if (Integer.parseInt(reader2.getString("sendCNT")) == 480) {
                pb_gagi.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress3));
                tv_main_die3.setText("초과");
                tv_main_text8.setText("일일발송량 초과");
                progressBar2.setVisibility(View.GONE);
                progressBar3.setVisibility(View.VISIBLE);
            }

            tv_main_text10.setText("만료까지 " + reader2.getString("endDay") + "일 남았습니다.");
            tv_main_die1.setText(reader2.getString("endDay"));
            // The gauge uses todayCNT as its maximum and sendCNT as its progress; for example, a
            // maximum of 190 with 95 sent fills half the bar.
            pb_gagi.setMax(Integer.parseInt(reader2.getString("todayCNT")));
            pb_gagi.setProgress(Integer.parseInt(reader2.getString("sendCNT")));
            tv_main_text14.setText(reader2.getString("latestCNT"));
            tv_main_text15.setText(reader2.getString("sendCNT"));
            tv_main_text17.setText(reader2.getString("weekCNT"));
            tv_main_text19.setText(reader2.getString("monthCNT"));

            // "weekList" is a JSON array given as a string. Each element's day and count are
            // passed through NewAlida_Url.decode before they are stored, in the order the server
            // sent them.
            JSONArray reader3 = new JSONArray(reader2.getString("weekList"));

            for (int i = 0; i < reader3.length(); i++) {
                JSONObject reader4 = reader3.getJSONObject(i);
                day.add(NewAlida_Url.decode(reader4.getString("day")));
                daycount.add(NewAlida_Url.decode(reader4.getString("count")));
            }

            GregorianCalendar gc = new GregorianCalendar();
            gc.add(Calendar.DATE, -1);

            gc.add(Calendar.DATE, -2);

            getMsg = "";
            // showGraph reads daycount, so the lists are cleared only after it has drawn, which
            // leaves them empty for the next refresh.
            showGraph();
            day.clear();
            daycount.clear();

            editor = prefs.edit();
            editor.putInt("netcheck", 2);
            editor.commit();
            // Stats loaded: "netcheck" becomes 2, and check 1 then requests the profile image URL.
            check = 1;
            mssqltask = new DBConnectTask();
            mssqltask.execute();
        } catch (Exception e) {
            loading_dialog.dismiss();
            Toast.makeText(this, "로딩 실패, 새로고침 해주세요", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads "result" and "mdImage" from the image-URL response. A missing key throws, which closes
     * the loading dialog and stops before the download step (check 2).
     */
    public void JsonProcessing(String gson) {
        try {
            reader = new JSONObject(gson);

            Log.i("test", "Regist = " + reader.getString("result"));
            profileimage = NewAlida_Url.decode(reader.getString("mdImage"));
            Log.i("test", "Regist2 = " + profileimage);
            check = 2;
            mssqltask = new DBConnectTask();
            mssqltask.execute();
        } catch (Exception e) {
            loading_dialog.dismiss();
            Toast.makeText(this, "로딩 실패, 새로고침 해주세요", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Untitled dialog showing a fixed loading text; the activity creates one and reuses it.
     */
    public class Loading_Dialog extends Dialog {
        Context mContext;
        TextView tv_loading;

        public Loading_Dialog(Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.loading_dialog);

            tv_loading = (TextView) findViewById(R.id.tv_loading);
            tv_loading.setText("로딩중.....");
            tv_loading.setTypeface(typeface);
        }
    }


    /**
     * Builds one seven-bar stacked chart of daily send counts. Fewer than seven counts are
     * right-aligned by padding with leading zeros, so the newest count always sits on the last
     * bar.
     */
    public void showGraph()
    {
        int[] margin = new int[4];
        List<double[]> values = new ArrayList<double[]>();

        // For example, two counts "4" and "9" become {0,0,0,0,0,4,9}, and an empty list draws
        // seven zero bars.
        if (daycount.size() == 7)
        {
            values.add(new double[] { Integer.parseInt(daycount.get(0)), Integer.parseInt(daycount.get(1)), Integer.parseInt(daycount.get(2)),
                            Integer.parseInt(daycount.get(3)), Integer.parseInt(daycount.get(4)), Integer.parseInt(daycount.get(5)), Integer.parseInt(daycount.get(6)), });
        }
        else if (daycount.size() == 0)
        {
            values.add(new double[] { 0, 0, 0, 0, 0, 0, 0 });
        }
        else if (daycount.size() == 1)
        {
            values.add(new double[] { 0, 0, 0, 0, 0, 0, Integer.parseInt(daycount.get(0)) });
        }
        else if (daycount.size() == 2)
        {
            values.add(new double[] { 0, 0, 0, 0, 0, Integer.parseInt(daycount.get(0)), Integer.parseInt(daycount.get(1)) });
        }
        else if (daycount.size() == 3)
        {
            values.add(new double[] { 0, 0, 0, 0, Integer.parseInt(daycount.get(0)), Integer.parseInt(daycount.get(1)), Integer.parseInt(daycount.get(2)) });
        }
        else if (daycount.size() == 4)
        {
            values.add(new double[] { 0, 0, 0, Integer.parseInt(daycount.get(0)), Integer.parseInt(daycount.get(1)), Integer.parseInt(daycount.get(2)), Integer.parseInt(daycount.get(3)) });
        }
        else if (daycount.size() == 5)
        {
            values.add(new double[] { 0, 0, Integer.parseInt(daycount.get(0)), Integer.parseInt(daycount.get(1)), Integer.parseInt(daycount.get(2)), Integer.parseInt(daycount.get(3)), Integer.parseInt(daycount.get(4)) });
        }
        else if (daycount.size() == 6)
        {
            values.add(new double[] { 0, Integer.parseInt(daycount.get(0)), Integer.parseInt(daycount.get(1)), Integer.parseInt(daycount.get(2)), Integer.parseInt(daycount.get(3)), Integer.parseInt(daycount.get(4)), Integer.parseInt(daycount.get(5)) });

        }

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        Log.i("test", screenWidth + "");
        // Text size is 35 unless an exact width overrides it. The margins array is in the
        // renderer's top, left, bottom, right order; any width not listed, and 1080, gets 50, 40,
        // 10, 30.
        float text = 35;
        if (screenWidth == 1440)
        {
            text = 40;
            margin[0] = 70;
            margin[1] = 80;
            margin[2] = 50;
            margin[3] = 50;
        }
        else if (screenWidth == 720)
        {
            text = 20;
            margin[0] = 40;
            margin[1] = 40;
            margin[2] = 10;
            margin[3] = 20;
        }
        else if (screenWidth == 1080)
        {
            margin[0] = 50;
            margin[1] = 40;
            margin[2] = 10;
            margin[3] = 30;

        }
        else if (screenWidth == 1532)
        {
            text = 50;
            margin[0] = 70;
            margin[1] = 60;
            margin[2] = 50;
            margin[3] = 50;

        }
        else
        {
            margin[0] = 50;
            margin[1] = 40;
            margin[2] = 10;
            margin[3] = 30;
        }


        String[] titles = new String[] { "발송량" };
        int[] colors = new int[] {Color.parseColor("#6889ff")};

        renderer.setLegendTextSize(10);
        // One series renderer per color; colors and titles each have one entry, which keeps them
        // in step with the single series built below.
        int length = colors.length;
        for (int i = 0; i < length; i++)
        {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(colors[i]);
            renderer.addSeriesRenderer(r);
        }

        renderer.setMargins(margin);
        renderer.setLabelsTextSize(text);
        // An X range of 0.5 to 7.5 centers bars 1 through 7 with half a unit of space at each
        // edge.
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(7.5);
        renderer.setYAxisMin(0);
        renderer.setYAxisMax(200);

        // The Y axis is 0 to 200, raised to 500 once any count is above 200; for example, a count
        // of 250 gives a 0 to 500 axis.
        for (int i = 0; i < daycount.size(); i++)
        {
            if (Integer.parseInt(daycount.get(i)) > 200)
            {
                renderer.setYAxisMax(500);
                break;
            }
        }

        renderer.setTextTypeface(typeface);


        // Bar n is labeled with the day of the month (8 - n) days ago, so the bars run from seven
        // days ago to yesterday. Labels wrap across months; on the 3rd after a 30-day month they
        // read 26, 27, 28, 29, 30, 1, 2.
        GregorianCalendar cal1 = new GregorianCalendar();
        cal1.add(Calendar.DATE, -7);
        renderer.addTextLabel(1, cal1.get(Calendar.DATE) + "일");

        GregorianCalendar cal2 = new GregorianCalendar();
        cal2.add(Calendar.DATE, -6);
        renderer.addTextLabel(2, cal2.get(Calendar.DATE) + "일");

        GregorianCalendar cal3 = new GregorianCalendar();
        cal3.add(Calendar.DATE, -5);
        renderer.addTextLabel(3, cal3.get(Calendar.DATE) + "일");

        GregorianCalendar cal4 = new GregorianCalendar();
        cal4.add(Calendar.DATE, -4);
        renderer.addTextLabel(4, cal4.get(Calendar.DATE) + "일");
        renderer.setApplyBackgroundColor(true);
        GregorianCalendar cal5 = new GregorianCalendar();
        cal5.add(Calendar.DATE, -3);
        renderer.addTextLabel(5, cal5.get(Calendar.DATE) + "일");

        GregorianCalendar cal6 = new GregorianCalendar();
        cal6.add(Calendar.DATE, -2);
        renderer.addTextLabel(6, cal6.get(Calendar.DATE) + "일");

        GregorianCalendar cal7 = new GregorianCalendar();
        cal7.add(Calendar.DATE, -1);
        renderer.addTextLabel(7, cal7.get(Calendar.DATE) + "일");

        renderer.setMarginsColor(Color.WHITE);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setAxesColor(Color.WHITE);
        renderer.setXLabelsColor(Color.parseColor("#8c8c8c"));
        renderer.setYLabelsColor(0, Color.parseColor("#8c8c8c"));

        // setXLabels(0) hides the numeric X labels so only the text labels added above appear; the
        // Y axis gets about five labels.
        renderer.setXLabels(0);
        renderer.setYLabels(5);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.CENTER);

        renderer.setShowLegend(false);
        // Panning and zooming are turned off so the chart stays a fixed image inside the scroll
        // layout.
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        renderer.setZoomRate(1);

        renderer.setBarSpacing(2);
        renderer.setShowGridX(true);

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        // Each title pairs with the values array at the same index, which is turned into a
        // category series and then into an XY series for the bar chart.
        for (int i = 0; i < titles.length; i++)
        {
            CategorySeries series = new CategorySeries(titles[i]);
            double k[] = values.get(i);
            for (double v : k)
            {
                series.add(v);
            }
            dataset.addSeries(series.toXYSeries());
        }

        // Previous charts are removed before the new view is added, so repeated refreshes do not
        // pile charts up in ll_graph.
        GraphicalView view = ChartFactory.getBarChartView(this, dataset, renderer, BarChart.Type.STACKED);
        ll_graph.removeAllViews();
        ll_graph.addView(view, 0);
        values.clear();
    }


    /**
     * Writes one multipart text part to dataStream: boundary line, Content-Disposition with the
     * field name, a blank line, the value and a trailing CRLF. Errors are only logged.
     */
    private void writeFormField(String fieldName, String fieldValue) {
        try {
            dataStream.writeBytes(twoHyphens + boundary + CRLF);
            dataStream.writeBytes("Content-Disposition: form-data; name=\""
                    + fieldName + "\"" + CRLF);
            dataStream.writeBytes(CRLF);
            dataStream.writeBytes(fieldValue);
            dataStream.writeBytes(CRLF);
        } catch (Exception e) {
            Log.e("test", "AndroidUploader.writeFormField: " + e.getMessage());
        }
    }

    /**
     * Writes one multipart file part to dataStream: boundary, disposition with the file name,
     * Content-Type, a blank line, the stream's bytes and a trailing CRLF. Errors are only logged.
     */
    private void writeFileField(String fieldName, String fieldValue,
                                String type, FileInputStream fis) {
        try {
            // opening boundary line
            dataStream.writeBytes(twoHyphens + boundary + CRLF);
            dataStream.writeBytes("Content-Disposition: form-data; name=\""
                    + fieldName + "\";filename=\"" + fieldValue + "\"" + CRLF);

            dataStream.writeBytes("Content-Type: " + type + CRLF);
            dataStream.writeBytes(CRLF);

            // create a buffer of maximum size
            int bytesAvailable = fis.available();
            // Chunks are sized by available() and capped at 1024; for example, 1500 available
            // bytes are read as 1024 and then 476, and the loop ends when a read returns 0 or
            // less.
            int maxBufferSize = 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fis.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                dataStream.write(buffer, 0, bufferSize);
                bytesAvailable = fis.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fis.read(buffer, 0, bufferSize);
            }

            // The CRLF after the file bytes ends this part, so the next part's boundary line
            // starts on a fresh line.
            dataStream.writeBytes(CRLF);

        } catch (Exception e) {
            Log.e("Test", "AndroidUploader.writeFormField: got: "
                    + e.getMessage());
        }
    }
}
