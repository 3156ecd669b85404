/*
 * Sends the messages queued on the server in two phases that share the networkcheck field. The
 * first task posts the user id and pid and keeps the raw reply. Its onPostExecute parses that
 * reply, and if there are messages it switches to phase 2 and starts a new task. That task sends
 * each message in turn through SendMMSActivity and reports a result per seq, updating the progress
 * text as it goes. PageOut ends the screen with a toast after either an empty list, a failed fetch
 * or a completed run.
 */
package com.calmeto.SendMMS3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 서버에 쌓인 메시지를 받아 한 건씩 MMS로 보내고 결과를 알린다
 */
public class NewAlida_Send extends Activity {
    private static final String TAG = "SendPage";

    TextView tv_send_text1, tv_send_text2;
    Typeface typeface, typeface2;
    SharedPreferences prefs;
    DBConnectTask mssqltask;
    /**
     * Raw reply of phase 1, written on the background thread, read in onPostExecute and then reset
     * to "".
     */
    String getMsg = "";
    /**
     * The "data" array from phase 1; set on the main thread before phase 2 starts, then read by
     * the send loop and by the progress text.
     */
    JSONArray msgList;
    // 1 = 앱 화면에서 시작, 2 = 그 밖
    int check;
    /**
     * Phase selector read by both threads: 1 fetches the list, 2 sends it; it is set before each
     * task is executed.
     */
    int networkcheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newalida_send);

        prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
        typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
        typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");

        tv_send_text1 = (TextView) findViewById(R.id.tv_send_text1);
        tv_send_text2 = (TextView) findViewById(R.id.tv_send_text2);
        tv_send_text1.setTypeface(typeface2);
        tv_send_text2.setTypeface(typeface);

        // A missing extra counts as 2, so the screen goes to the background when it closes.
        check = getIntent().getIntExtra("check", 2);
        tv_send_text2.setText("발송 중입니다.");

        //발송할 메시지 목록 요청
        networkcheck = 1;
        // An AsyncTask instance can execute only once, so each phase gets a new DBConnectTask.
        mssqltask = new DBConnectTask();
        mssqltask.execute();
    }

    public void PageOut(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        // When check is 2 the whole task is moved to the back as well as this screen being
        // finished.
        if (check == 2) {
            moveTaskToBack(true);
        }
        finish();
    }

    private class DBConnectTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (networkcheck == 1) {
                // request returns "" on any failure, which phase 1's parse then treats as a server
                // error.
                getMsg = request(NewAlida_Url.MSGLISTGET, new Uri.Builder()
                        .appendQueryParameter("userid", prefs.getString("aotocheckid", ""))
                        .appendQueryParameter("pid", prefs.getString("pid", "")));
            } else if (networkcheck == 2) {
                for (int i = 0; i < msgList.length(); i++) {
                    String seq = "";
                    // 2 means failure; it stays 2 if any step below throws, such as a missing key,
                    // a failed image download or a send error.
                    int success = 2;
                    try {
                        JSONObject msg = msgList.getJSONObject(i);
                        seq = msg.getString("seq");
                        SendMMSActivity sm = new SendMMSActivity();
                        String image = msg.optString("image", "");
                        // An empty or absent "image" sends text only (imagecheck 1); otherwise the
                        // image is downloaded first and its extension is handed over (imagecheck
                        // 2).
                        if (image.length() > 0) {
                            sm.extension = imageDown(image);
                            sm.imagecheck = 2;
                        } else {
                            sm.imagecheck = 1;
                        }
                        // Keeps digits only, for example "010-1234-5678" becomes "01012345678".
                        sm.phNumber = msg.getString("phone").replaceAll("[^0-9]", "");
                        sm.myphone = prefs.getString("phone", "").replaceAll("[^0-9]", "");
                        sm.userNet = prefs.getString("net", "");
                        sm.mmstitle = NewAlida_Url.decode(msg.getString("title"));
                        sm.sendMms = NewAlida_Url.decode(msg.getString("msg"));
                        sm.checkbitmap();
                        // Any value of sm.success other than 1 is reported as 2.
                        success = sm.success == 1 ? 1 : 2;
                    } catch (Exception e) {
                        Log.d(TAG, "발송 에러메세지 : " + e.getMessage());
                    }
                    Log.d(TAG, "발송 결과 " + seq + " : " + success);
                    // A result is posted for every message, including failures; if reading "seq"
                    // itself failed, seq is sent as "".
                    request(NewAlida_Url.MSGRESULT, new Uri.Builder()
                            .appendQueryParameter("userid", prefs.getString("aotocheckid", ""))
                            .appendQueryParameter("pid", prefs.getString("pid", ""))
                            .appendQueryParameter("seq", seq)
                            .appendQueryParameter("result", String.valueOf(success)));
                    // Reports 1-based progress; after the first of three messages the text shows
                    // 1/3.
                    publishProgress(i + 1);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            tv_send_text2.setText("발송 중입니다.\n" + values[0] + "/" + msgList.length());
        }

        @Override
        protected void onPostExecute(Void result) {
            mssqltask = null;
            // networkcheck still names the phase that just finished, which selects the branch
            // here.
            if (networkcheck == 1) {
                Log.i(TAG, "발송 목록 리턴값 : " + getMsg);
                try {
                    JSONObject json = new JSONObject(getMsg);
                    // A non-JSON reply, including the "" from a failed request, or a missing key
                    // throws, and the catch shows the connection-failure message.
                    if (json.getString("result").equals("1") && json.getJSONArray("data").length() > 0) {
                        msgList = json.getJSONArray("data");
                        tv_send_text2.setText("발송 중입니다.\n0/" + msgList.length());
                        // The phase must switch before the new task runs, so that its
                        // doInBackground takes the send branch.
                        networkcheck = 2;
                        mssqltask = new DBConnectTask();
                        mssqltask.execute();
                    } else {
                        PageOut("발송할 메시지가 없습니다.");
                    }
                } catch (Exception e) {
                    PageOut("서버 접속 실패, 다시 시도해주세요");
                }
                getMsg = "";
            } else if (networkcheck == 2) {
                PageOut("발송 완료");
            }
        }
    }

    //이미지를 받아 alidatest/alidaimage + 확장자로 저장
    private String imageDown(String image) throws Exception {
        // The extension is picked by a case-insensitive substring anywhere in the URL, with .gif
        // checked before .png and .jpg as the default; for example, ".../a.PNG?x=1" gives ".png".
        String ext = ".jpg";
        if (image.toLowerCase().contains(".gif")) {
            ext = ".gif";
        } else if (image.toLowerCase().contains(".png")) {
            ext = ".png";
        }
        File dir = new File(Environment.getExternalStorageDirectory() + "/alidatest");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        HttpURLConnection con = (HttpURLConnection) new URL(image).openConnection();
        con.setConnectTimeout(20000);
        con.setReadTimeout(20000);
        InputStream is = con.getInputStream();
        // The file name depends only on the extension, so each download overwrites the previous
        // image of the same type.
        FileOutputStream fos = new FileOutputStream(new File(dir, "alidaimage" + ext));
        byte[] tmpByte = new byte[1024];
        int read;
        while ((read = is.read(tmpByte)) != -1) {
            fos.write(tmpByte, 0, read);
        }
        is.close();
        fos.close();
        con.disconnect();
        // The extension returned here is stored in sm.extension, which ties the send to the file
        // just written.
        return ext;
    }

    /**
     * POSTs the builder's parameters as a form body and returns the response body for HTTP 200;
     * any other status or any exception returns "".
     */
    private String request(String address, Uri.Builder builder) {
        String text = "";
        HttpURLConnection con = null;
        try {
            URL url = new URL(address);
            // This sets a process-wide system property, so it affects every later connection, not
            // just this one.
            System.setProperty("http.keepAlive", "false");
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);

            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The encoded query serves as the body, for example "userid=alida&pid=P1001".
            writer.write(builder.build().getEncodedQuery());
            writer.flush();
            writer.close();
            os.close();

            Log.d(TAG, address + " 응답 : " + con.getResponseCode());
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, so line breaks in the reply are lost;
                    // JSON parsing is not affected.
                    text += line;
                }
                reader.close();
            }
            con.disconnect();
        } catch (Exception e) {
            Log.d(TAG, "에러메세지 : " + e.getMessage());
            if (con != null) {
                con.disconnect();
            }
        }
        return text;
    }
}
