/*
 * Acts as a splash screen that shows the installed version name, obtains the Firebase messaging
 * token and then routes the user onward. A token can arrive in two ways: immediately in
 * getInstanceIdToken, or later through a COMPLETE broadcast delivered to the receiver registered
 * in onResume. Either way, registrationHandle saves it and starts DBConnectTask in phase 1. That
 * phase does no network work; its onPostExecute checks the saved auto-login flag and either opens
 * the login screen after a short delay or runs a second task in phase 2 that posts the stored
 * credentials. The phase-2 reply, gathered in getMsg, is parsed by JsonProcessing to choose
 * between the confirm screen and the login screen.
 */
package com.calmeto.SendMMS3;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.fcm.QuickstartPreferences;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONObject;

public class NewAlida_Intro extends Activity {

    //FCM
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "IntroPage";
    /**
     * Built once by registBroadcastReceiver from onCreate, which must happen before onResume
     * registers it; it forwards every matching action to registrationHandle with a null token
     * argument.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    String appVer;
    Typeface typeface;
    Typeface typeface2;
    TextView tv_intro_text;
    TextView tv_intro_text2;
    Animation ani;
    JumpingBeans jumpingBeans1;
    CustomDialog customDialog;
    DBConnectTask mssqltask;

    /**
     * Response body filled by the background task and read in onPostExecute; it is appended to
     * rather than replaced, so each consumer resets it to empty after use.
     */
    String getMsg = "";
    String mVer = "";
    /**
     * Phase selector for DBConnectTask: 1 skips the network and only decides where to go, 2 posts
     * the saved credentials. It is set before each execute and read again in onPostExecute.
     */
    int networkcheck;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newalida_intro_v2);

        //초기화
        prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
        typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
        typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");

        ani = AnimationUtils.loadAnimation(this, R.anim.animation);

        //텍스트뷰 초기화
        tv_intro_text = (TextView) findViewById(R.id.tv_intro_text);
        tv_intro_text2 = (TextView) findViewById(R.id.tv_intro_text2);
        tv_intro_text.setTypeface(typeface);
        tv_intro_text2.setTypeface(typeface);

        try {
            // Reads this package's own version name; the catch only logs, leaving appVer null and
            // the second label with its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            Log.i("version", packageInfo.versionName);
            appVer = packageInfo.versionName;
            tv_intro_text2.setText("현재버전 " + appVer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //FCM Broadcast Receiver 등록
        registBroadcastReceiver();
        //FCM Instance ID 생성
        getInstanceIdToken();
    }

    //잠시 후 로그인 화면으로 전환
    private void Loading() {
        // The Handler binds to the calling thread's looper; Loading is called from onPostExecute
        // on the UI thread, so the screen switch runs there after 500 ms.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                Intent intent = new Intent();
                intent.setClass(NewAlida_Intro.this, NewAlida_Login.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes the splash from the back stack, so Back on the login screen
                // does not return here.
                finish();
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
    }

    public void getInstanceIdToken() {
        // getToken can return null while the token is still being generated; then nothing starts
        // here and the flow waits for a COMPLETE broadcast instead.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received: " + (token != null));

        if (token != null) {
            // Passing a null intent makes registrationHandle take the token from its third
            // argument.
            registrationHandle(QuickstartPreferences.REGISTRATION_COMPLETE, null, token);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register registration receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(QuickstartPreferences.REGISTRATION_READY));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(QuickstartPreferences.REGISTRATION_GENERATING));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
    }

    @Override
    protected void onPause() {
        // Unregister registration receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregister registration receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onDestroy();
        android.util.Log.d("test", "삭제한다");
    }

    public void registBroadcastReceiver() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                registrationHandle(action, intent, null);
            }
        };
    }

    private void registrationHandle(String action, @Nullable Intent intent, @Nullable String str) {
        // READY and GENERATING are accepted but do nothing; only COMPLETE moves the flow forward.
        // action must not be null, or equals throws.
        if (action.equals(QuickstartPreferences.REGISTRATION_READY)) {
            // 액션이 READY 일 경우
        } else if (action.equals(QuickstartPreferences.REGISTRATION_GENERATING)) {
            // 액션이 GENERATING 일 경우
        } else if (action.equals(QuickstartPreferences.REGISTRATION_COMPLETE)) {
            // 액션이 COMPLETE 일 경우
            String token;
            // Token source order: broadcast extra, then direct argument, else an empty string, so
            // gcmId is always written even when no token is known.
            if (intent != null) {
                token = intent.getStringExtra("token");
            } else if(str != null) {
                token = str;
            } else {
                token = "";
            }
            android.util.Log.d("test", "token received");

            //gcmId를 저장하고 자동 로그인 설정을 확인한다
            editor = prefs.edit();
            editor.putString("gcmId", token);
            // commit writes synchronously, so the value is stored before the task starts.
            editor.commit();

            // Phase 1 only decides between auto-login and the login screen; the decision is made
            // in onPostExecute.
            networkcheck = 1;
            mssqltask = new DBConnectTask();
            mssqltask.execute();
        }
    }

    public void JsonProcessing(String s) {
        try {
            // Any failure here lands in the catch and sends the user to the login screen with a
            // toast. Example: a non-200 reply leaves s as an empty string, and the JSONObject
            // constructor throws JSONException.
            JSONObject jsonObject = new JSONObject(s);

            String msg = jsonObject.getString("msg");
            msg = NewAlida_Url.decode(msg);
            String result = jsonObject.getString("result");

            // result is compared as the string "1"; any other value, such as "0", is treated as a
            // failed login.
            if (result.equals("1")) {
                Log.d(TAG, "로그인 성공 단말기 인증화면으로 전환");
                Intent intent = new Intent();
                intent.setClass(NewAlida_Intro.this, NewAlida_Comfirm.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(NewAlida_Intro.this, "로그인 서버 접속 실패, 다시 시도해주세요", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(NewAlida_Intro.this, NewAlida_Login.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

            getMsg = "";
        } catch (Exception e) {
            Toast.makeText(NewAlida_Intro.this, "로그인 서버 접속 실패, 다시 시도해주세요", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(NewAlida_Intro.this, NewAlida_Login.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    //업데이트 다이알로그
    class CustomDialog extends Dialog implements android.view.View.OnClickListener {

        Context mContext;
        TextView tv_update_text1;
        TextView tv_update_text2;
        TextView tv_update_text3;

        /**
         * Builds an untitled dialog with a transparent window from the update layout; only the
         * third text view is clickable and it drives the confirm action.
         */
        public CustomDialog(Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.update_dialog);

            tv_update_text1 = (TextView) findViewById(R.id.tv_update_text1);
            tv_update_text2 = (TextView) findViewById(R.id.tv_update_text2);
            tv_update_text3 = (TextView) findViewById(R.id.tv_update_text3);
            tv_update_text1.setTypeface(typeface2);
            tv_update_text2.setTypeface(typeface);
            tv_update_text3.setTypeface(typeface2);

            tv_update_text3.setOnClickListener(this);
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            // Relies on the outer customDialog field pointing at this dialog; the whole activity
            // is then closed so the app does not continue past this prompt.
            customDialog.dismiss();
            finish();
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_update_text3:
                    // Opens the market URI through an ACTION_VIEW intent, then closes both the
                    // dialog and the activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.calmeto.SendMMS3"));
                    startActivity(intent);
                    customDialog.dismiss();
                    finish();
                    break;
            }
        }
    }

    /**
     * Runs twice in the auto-login path: first with networkcheck 1, then with 2, started again
     * from its own onPostExecute. Both runs share getMsg and networkcheck with the activity.
     */
    private class DBConnectTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Phase 1 skips the request entirely, so getMsg stays empty and onPostExecute follows
            // almost at once.
            if (networkcheck == 2) {
                HttpURLConnection httpConn = null;
                try {
                    URL url = new URL("http://app.example/App/Login.ad");
                    // Disables HTTP keep-alive for the whole process, so each request opens a
                    // fresh connection.
                    System.setProperty("http.keepAlive", "false");
                    httpConn = (HttpURLConnection) url.openConnection();
                    // Allows 20 s to connect and 20 s per read; a timeout throws into the catch
                    // and leaves getMsg empty.
                    httpConn.setConnectTimeout(20000);
                    httpConn.setReadTimeout(20000);
                    httpConn.setRequestMethod("POST");
                    httpConn.setDoInput(true);
                    httpConn.setDoOutput(true);

                    // Form-encodes the saved auto-login id and password, trimmed, as the userid
                    // and passwd fields of the POST body.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("userid", prefs.getString("aotocheckid", "").trim())
                            .appendQueryParameter("passwd", prefs.getString("aotocheckpw", "").trim());
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = httpConn.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    Log.d(TAG, "로그인응답:" + httpConn.getResponseCode());
                    // Only a 200 reply is read; any other status leaves getMsg empty, which
                    // JsonProcessing treats as a failure.
                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuilder repPhpCompileCode = new StringBuilder();
                        BufferedReader repInputer = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));

                        String tempRep = null;
                        // readLine drops line breaks, so a multi-line reply is joined into one
                        // string; the JSON parser does not need them.
                        while ((tempRep = repInputer.readLine()) != null) {
                            repPhpCompileCode.append(tempRep);
                        }
                        repInputer.close();

                        getMsg += repPhpCompileCode;
                    }
                    httpConn.disconnect();

                } catch (Exception e) {
                    Log.d(TAG, "로그인 에러메세지" + e.getMessage());
                    httpConn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Phase 1 result: the next step is chosen from the auto-login flag the login screen
            // saves after a successful sign-in.
            if (networkcheck == 1) {
                mssqltask = null;
                Log.d(TAG, "마켓리턴값" + getMsg);

                //자동 로그인 설정 확인
                if (prefs.getInt("aotocheck", 0) == 1) {
                    //로그인 처리 해줌
                    networkcheck = 2;
                    // A new task is created because an AsyncTask instance can execute only once;
                    // networkcheck is switched first so the new run posts the credentials.
                    mssqltask = new DBConnectTask();
                    mssqltask.execute();
                } else {
                    //로그인 처리 안해줌
                    Loading();
                }
                // Cleared so the phase-2 response does not get appended to leftover text.
                getMsg = "";

            } else if (networkcheck == 2) {
                mssqltask = null;
                Log.d(TAG, "로그인 리턴값" + getMsg);
                JsonProcessing(getMsg);
                getMsg = "";
            }
        }
    }
}
