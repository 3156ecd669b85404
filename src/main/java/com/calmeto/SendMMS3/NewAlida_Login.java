/*
 * Shows the login screen, which posts a user id and password to the login endpoint. On success it
 * saves them for the splash screen's auto-login and opens the confirm screen. Until the user
 * confirms with the box checked, a non-cancelable terms dialog appears over it and records its
 * outcome in the using preference. Pressing login checks both fields, shows a loading dialog and
 * runs DBConnectTask, whose reply is collected in getMsg and handed to JsonProcessing on the UI
 * thread. A failed login shows an animated error text that hides itself after 2.5 s.
 */
package com.calmeto.SendMMS3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONObject;

public class NewAlida_Login extends Activity {

    private static final String TAG = "LoginPage";
    Typeface typeface, typeface2;
    /**
     * Created only when a login request starts; onPostExecute and the JsonProcessing catch both
     * dismiss it, so the task must never run without it.
     */
    Loading_Dialog loadingDialog;
    CustomDialog customDialog;
    DBConnectTask mssqltask;
    EditText et_login_id, et_login_pw;
    TextView tv_login_error;
    Animation ani;
    /**
     * Reply text from the background task, appended to and cleared after each parse so that
     * separate requests do not mix.
     */
    String getMsg = "";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Button iv_login;
    ImageView iv_problem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.newalida_login_v2);

        //초기화
        prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
        typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
        typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");

        //EditText 초기화
        et_login_id = (EditText) findViewById(R.id.et_login_id);
        et_login_pw = (EditText) findViewById(R.id.et_login_pw);

        //Button 초기화
        iv_login = (Button) findViewById(R.id.iv_login);

        //한글키보드 방지
        et_login_id.setPrivateImeOptions("defaultInputmode=english;");
        et_login_id.setTypeface(typeface);
        et_login_pw.setTypeface(typeface);
        iv_login.setTypeface(typeface2);

        iv_problem = (ImageView) findViewById(R.id.iv_problem);

        // One listener serves both views and branches on the view id.
        iv_login.setOnClickListener(UserLoginClick);
        iv_problem.setOnClickListener(UserLoginClick);

        //로그인에러
        tv_login_error = (TextView) findViewById(R.id.tv_login_error);
        tv_login_error.setTypeface(typeface);

        //애니메이션
        ani = AnimationUtils.loadAnimation(this, R.anim.animation);

        // using is 0 when never set, 1 after confirming without the box checked and 2 after
        // confirming with it; only 2 stops the dialog. Example: a first launch reads 0 and shows
        // it.
        if (prefs.getInt("using", 0) == 0 || prefs.getInt("using", 0) == 1) {
            //약관 동의 다이알로그
            customDialog = new CustomDialog(NewAlida_Login.this);
            // Not cancelable, so Back or an outside touch cannot close it; only the confirm text
            // dismisses it.
            customDialog.setCancelable(false);
            customDialog.show();

        }
    }

    public void loginAnim() {
        // Created on the UI thread; after 2500 ms it stops the error animation and hides the text
        // again.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                tv_login_error.clearAnimation();
                tv_login_error.setVisibility(View.INVISIBLE);
            }
        };
        handler.sendEmptyMessageDelayed(0, 2500);
    }

    public void JsonProcessing(String s) {
        try {
            // A non-200 reply or a network error leaves s empty, so the constructor throws and the
            // catch shows the server-failure toast.
            JSONObject jsonObject = new JSONObject(s);

            Log.i("test", "jsonArray1 = " + jsonObject.getString("result"));
            // Both log lines read keys that must exist; a missing msg or result throws before the
            // result check is reached.
            Log.i("test", "jsonArray2 = " + NewAlida_Url.decode(jsonObject.getString("msg")));

            String result = jsonObject.getString("result");

            // result must be the string "1"; anything else shows the error text.
            if (result.equals("1")) {
                Log.d(TAG, "로그인 성공");
                editor = prefs.edit();
                // aotocheck 1 plus the stored id and password let the splash screen sign in again
                // without this screen; the fields are saved as typed, without trimming.
                editor.putInt("aotocheck", 1);
                editor.putString("aotocheckid", et_login_id.getText().toString());
                editor.putString("aotocheckpw", et_login_pw.getText().toString());
                editor.commit();

                Intent intent = new Intent();
                intent.setClass(NewAlida_Login.this, NewAlida_Comfirm.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } else {
                // The error text is made visible and animated; loginAnim hides it after 2.5 s.
                tv_login_error.setVisibility(View.VISIBLE);
                tv_login_error.startAnimation(ani);
                loginAnim();
            }
            getMsg = "";
        } catch (Exception e) {
            loadingDialog.dismiss();
            Toast.makeText(NewAlida_Login.this, "로그인 서버 접속 실패, 다시 시도해주세요", Toast.LENGTH_SHORT).show();
        }
    }

    //버튼이 눌려졌을때 작동
    View.OnClickListener UserLoginClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_login:
                    // Both checks show the same message, so the user is not told which field is
                    // empty.
                    if (et_login_id.getText().toString().equals("") || et_login_id.getText().toString().equals(null)) {
                        Toast.makeText(NewAlida_Login.this, "아이디 또는 비밀번호를 입력하세요.", Toast.LENGTH_SHORT).show();
                    } else if (et_login_pw.getText().toString().equals("") || et_login_pw.getText().toString().equals(null)) {
                        Toast.makeText(NewAlida_Login.this, "아이디 또는 비밀번호를 입력하세요.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is created before the task so onPostExecute can dismiss it;
                        // being non-cancelable, it blocks further clicks until the reply is
                        // handled.
                        loadingDialog = new Loading_Dialog(NewAlida_Login.this);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        mssqltask = new DBConnectTask();
                        mssqltask.execute();
                    }
                    break;
                case R.id.iv_problem:
                    // Opens a fixed web address through an ACTION_VIEW intent.
                    Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(
                            "http://app.example"));
                    startActivity(myIntent);
                    break;
            }
        }
    };

    //로딩 다이알로그
    public class Loading_Dialog extends Dialog {

        Context mContext;
        TextView tv_loading;

        /**
         * Untitled dialog with a transparent window, using the loading layout and the regular
         * font.
         */
        public Loading_Dialog(Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.loading_dialog);
            tv_loading = (TextView) findViewById(R.id.tv_loading);
            tv_loading.setTypeface(typeface);
        }

    }

    //약관동의 다이알로그
    class CustomDialog extends Dialog implements android.view.View.OnClickListener {

        Context mContext;
        TextView tv_customusing_text1;
        TextView tv_customusing_text2;
        TextView tv_customusing_text3;
        TextView tv_clause_check1;
        RelativeLayout re_clause_click1;
        CheckBox re_clause_check1;

        /**
         * Builds the untitled, transparent terms dialog; the row and the confirm text both route
         * to onClick.
         */
        public CustomDialog(Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.custom_using);

            tv_customusing_text1 = (TextView) findViewById(R.id.tv_customusing_text1);
            tv_customusing_text2 = (TextView) findViewById(R.id.tv_customusing_text2);
            tv_customusing_text3 = (TextView) findViewById(R.id.tv_customusing_text3);
            tv_clause_check1 = (TextView) findViewById(R.id.tv_clause_check1);
            tv_customusing_text1.setTypeface(typeface2);
            tv_customusing_text2.setTypeface(typeface);
            tv_customusing_text3.setTypeface(typeface2);
            tv_clause_check1.setTypeface(typeface);

            re_clause_click1 = (RelativeLayout) findViewById(R.id.re_clause_click1);
            re_clause_check1 = (CheckBox) findViewById(R.id.re_clause_check1);

            tv_customusing_text3.setOnClickListener(this);
            re_clause_click1.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.re_clause_click1:
                    // Clicking anywhere on the row toggles the checkbox, so the whole row acts as
                    // its touch target.
                    if (re_clause_check1.isChecked()) {
                        re_clause_check1.setChecked(false);
                    } else {
                        re_clause_check1.setChecked(true);
                    }
                    break;

                case R.id.tv_customusing_text3:
                    // The check state decides the saved value: 2 stops the dialog from
                    // reappearing, while 1 shows it again the next time this screen is created.
                    if (re_clause_check1.isChecked()) {
                        editor = prefs.edit();
                        editor.putInt("using", 2);
                        editor.commit();
                    } else {
                        editor = prefs.edit();
                        editor.putInt("using", 1);
                        editor.commit();
                    }
                    dismiss();
                    break;
            }
        }

    }

    /**
     * A single-use task per login attempt; it reads the two fields when it runs in the background
     * and fills getMsg.
     */
    private class DBConnectTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpURLConnection httpConn = null;
            try {
                URL url = new URL("http://app.example/App/Login.ad");
                // Disables HTTP keep-alive for the whole process, so each request opens a fresh
                // connection.
                System.setProperty("http.keepAlive", "false");
                httpConn = (HttpURLConnection) url.openConnection();
                // Allows 20 s to connect and 20 s per read; a timeout throws into the catch and
                // leaves getMsg empty.
                httpConn.setConnectTimeout(20000);
                httpConn.setReadTimeout(20000);
                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);

                // The id and password are trimmed and form-encoded as the userid and passwd fields
                // of the POST body, written as UTF-8.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("userid", et_login_id.getText().toString().trim())
                        .appendQueryParameter("passwd", et_login_pw.getText().toString().trim());
                String query = builder.build().getEncodedQuery();
                OutputStream os = httpConn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                Log.d(TAG, "로그인 응답 : " + httpConn.getResponseCode() + "//");
                // Only a 200 reply is read; any other status leaves getMsg empty, and
                // JsonProcessing then shows the failure toast.
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder repPhpCompileCode = new StringBuilder();
                    BufferedReader repInputer = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));

                    String tempRep = null;
                    // readLine drops line breaks, so a multi-line reply is joined into one string
                    // before parsing.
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

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The task reference is cleared and the loading dialog dismissed before parsing, so
            // the screen is usable again whatever the reply.
            mssqltask = null;
            loadingDialog.dismiss();
            Log.d(TAG, "로그인 리턴 값" + getMsg);
            JsonProcessing(getMsg);
            getMsg = "";
        }
    }
}
