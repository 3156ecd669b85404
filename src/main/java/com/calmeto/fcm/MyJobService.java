/*
 * Runs one scheduled background job whose work is chosen by the integer extra "check": 1 fetches
 * device settings and stores four Y/N flags in shared preferences, 2 fetches a notice and shows a
 * vibrating notification, and 3 posts the device state to the server. onStartJob copies the job
 * extras and stored ids into fields, registers a battery receiver, and starts DBConnectTask. The
 * task's doInBackground sends a form POST and collects the response into getMsg. onPostExecute
 * then parses that response on the main thread and always ends with jobFinished. The service and
 * the task share getMsg, params, mssqltask and the request fields.
 */
package com.calmeto.fcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calmeto.SendMMS3.AppHolder;
import com.calmeto.SendMMS3.NewAlida_Intro;
import com.calmeto.SendMMS3.NewAlida_Setting;
import com.calmeto.SendMMS3.NewAlida_Url;
import com.calmeto.SendMMS3.R;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * 구글 잡스케쥴러 이용 서비스
 */

public class MyJobService extends JobService{
    private static final String TAG = "MyJobService";
    /**
     * Collects the response body across readLine calls; onPostExecute resets it to empty so a
     * later job does not append to old text.
     */
    String getMsg = "";
    DBConnectTask mssqltask;
    /**
     * check selects the request and the result handling; state is sent unchanged as the "state"
     * parameter when check is 3.
     */
    int check, state;
    /**
     * bValue starts as the job extra and can be replaced by the battery receiver; userID and pid
     * come from preferences, not extras.
     */
    String userID, pid, pushID,bValue, appVer, wifistate;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Kept so onPostExecute, which runs after onStartJob has returned, can call jobFinished on the
     * same job.
     */
    JobParameters params;
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "스케쥴잡 스타트");
        bValue = jobParameters.getExtras().getString("bValue");
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // to mBRBattery soon after; the receiver unregisters itself after the first delivery.
        AppHolder.getContext().registerReceiver(mBRBattery, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
        check = jobParameters.getExtras().getInt("check");
        state = jobParameters.getExtras().getInt("state");
        appVer = jobParameters.getExtras().getString("appVer");
        wifistate = jobParameters.getExtras().getString("wifistate");
        pushID = jobParameters.getExtras().getString("pushID");
        // Missing preference keys yield empty strings, which are still sent as empty parameters.
        userID = prefs.getString("aotocheckid", "");
        pid = prefs.getString("pid", "");
        Log.d(TAG, "잡 파라미타 :check:"+check+" /state:"+state+" /appVer:"+appVer+" /bValue:"+bValue+" /wifistate:"+wifistate+" /pushID:"+pushID);
        params = jobParameters;
        mssqltask = new DBConnectTask();
        mssqltask.execute();

        // Returning true tells the dispatcher the work continues on the task's thread; the job
        // stays active until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Cancelling with interruption may cut off a request in progress; returning false below
        // means the stopped job is not rescheduled.
        if(mssqltask != null){
            mssqltask.cancel(true);
        }

        return false;
    }

    /**
     * Performs the network call off the main thread and handles its result on the main thread,
     * with the branch chosen by the outer check field.
     */
    private class DBConnectTask extends AsyncTask<Void,Integer, Void> {
        //doInBackground 전에 할 일. 주로 UI 작업을 함. UI 작업이 길어질 경우 그 길어지는 시간만큼 doInBackground의 결과가 딜레이 됨.
        @Override
        protected void onPreExecute() {
        }
        //Background Thread 수행부.
        @Override
        protected Void doInBackground(Void... voids) {

            // Any check value other than 1, 2 or 3 sends nothing, and onPostExecute then only
            // finishes the job.
            if(check==1){
                Log.d(TAG, "스케쥴잡 어싱크태스크 1 - 설정관련");
                HttpURLConnection con = null;
                try{
                    URL url = new URL(NewAlida_Url.DEVICESETTINGGET);
                    // This is a process-wide system property, so it turns off keep-alive for every
                    // later connection, not just this one.
                    System.setProperty("http.keepAlive", "false");
                    // Wraps the connection for Firebase Performance monitoring; the cast relies on
                    // the wrapper still being an HttpURLConnection.
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setConnectTimeout(20000);
                    con.setReadTimeout(20000);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    // Builds a form-encoded body such as "userid=abc&pid=7"; getEncodedQuery
                    // percent-encodes the values.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("userid", userID)
                            .appendQueryParameter("pid", pid);

                    String query = builder.build().getEncodedQuery();
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                    Log.d("test응답",  con.getResponseCode() + "//");
                    // A non-200 status leaves getMsg empty, so the JSON parse in onPostExecute
                    // throws and is only logged.
                    if(con.getResponseCode()==HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                        String tmp;
                        while ((tmp = in.readLine()) != null) {
                            // Lines are joined without separators, so line breaks in the response
                            // are lost.
                            getMsg = getMsg + tmp;
                        }
                        in.close();
                    }
                    con.disconnect();
                }catch(Exception e){
                    // Errors are only logged; whatever text was read before the failure stays in
                    // getMsg.
                    Log.d(TAG, "" + e.getMessage());
                    if (con != null) con.disconnect();
                }
            }
            else if(check==2){
                Log.d(TAG, "스케쥴잡 어싱크태스크 2 - 공지관련");
                HttpURLConnection con = null;
                try{
                    URL url = new URL(NewAlida_Url.PUSHGET);
                    System.setProperty("http.keepAlive", "false");
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setConnectTimeout(20000);
                    con.setReadTimeout(20000);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    // The notice request identifies the message with pushID from the job extras
                    // rather than pid.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("userid", userID)
                            .appendQueryParameter("pushid", pushID);

                    String query = builder.build().getEncodedQuery();
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                    Log.d(TAG,  con.getResponseCode() + "//");
                    if(con.getResponseCode()==HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                        String tmp;
                        while ((tmp = in.readLine()) != null) {
                            getMsg = getMsg + tmp;
                        }
                        in.close();
                    }
                    con.disconnect();
                }catch(Exception e){
                    Log.d("test에러메세지", "" + e.getMessage());
                    if (con != null) con.disconnect();
                }
            }
            else if(check==3){
                Log.d(TAG, "스케쥴잡 어싱크태스크 3 - 상태전송");
                HttpURLConnection con = null;
                try{
                    URL url = new URL(NewAlida_Url.DEVICESTATE);
                    System.setProperty("http.keepAlive", "false");
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setConnectTimeout(20000);
                    con.setReadTimeout(20000);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    // Sends six parameters; battery carries whichever bValue is current when this
                    // runs, either the extra or the receiver's reading.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("userid", userID)
                            .appendQueryParameter("pid",pid)
                            .appendQueryParameter("state",Integer.toString(state))
                            .appendQueryParameter("battery", bValue)
                            .appendQueryParameter("version", appVer)
                            .appendQueryParameter("wifi", wifistate);
                    Log.d("설정보내기 파라미터","userid:"+userID+" /pid:"+pid+" /state:"+Integer.toString(state)+" /bValue:"+bValue+" /appVer:"+appVer+" /wifistate:"+ wifistate);
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                    Log.d(TAG,  con.getResponseCode() + "//");
                    // The reply is read only so it can be logged in onPostExecute; nothing in it
                    // is parsed.
                    if(con.getResponseCode()==HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                        String tmp;
                        while ((tmp = in.readLine()) != null) {
                            getMsg = getMsg + tmp;
                        }
                        in.close();
                    }
                    con.disconnect();
                }catch(Exception e){
                    Log.d(TAG, "" + e.getMessage());
                    if (con != null) con.disconnect();
                }
            }
            return null;
        }

        //Background 작업이 끝난 후 UI 작업을 함.
        @Override
        protected void onPostExecute(Void result) {

            // Runs on the main thread after doInBackground returns, including when the request
            // failed.
            if(check==1){
                Log.d(TAG, "스케쥴잡 어싱크태스크 마감 1");
                mssqltask = null;
                Log.i(TAG, ""+getMsg);
                try {
                    // Expects an object whose "data" field is itself a JSON string holding
                    // msgRecieve, call, alarm and vibe; getString throws if any is missing, which
                    // skips all stores.
                    JSONObject jsonObject = new JSONObject(getMsg);
                    Log.i("test", "Regist = " + jsonObject.getString("data"));
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                    String msgRecieve = NewAlida_Url.decode(jsonObject2.getString("msgRecieve"));
                    String call = NewAlida_Url.decode(jsonObject2.getString("call"));
                    String alarm = NewAlida_Url.decode(jsonObject2.getString("alarm"));
                    String vibe = NewAlida_Url.decode(jsonObject2.getString("vibe"));

                    Log.i(TAG, "발송건수 = " + msgRecieve);
                    getMsg = "";

                    editor = prefs.edit();
                    // Only Y or N, in any case, change a setting; any other value leaves the
                    // stored setting1 to setting4 as they were.
                    if (msgRecieve.equalsIgnoreCase("Y")) {
                        editor.putString("setting1", "Y");
                    } else if (msgRecieve.equalsIgnoreCase("N")) {
                        editor.putString("setting1", "N");
                    }
                    if (call.equalsIgnoreCase("Y")) {
                        editor.putString("setting2", "Y");
                    } else if (call.equalsIgnoreCase("N")) {
                        editor.putString("setting2", "N");
                    }
                    if (alarm.equalsIgnoreCase("Y")) {
                        editor.putString("setting3", "Y");
                    } else if (alarm.equalsIgnoreCase("N")) {
                        editor.putString("setting3", "N");
                    }
                    if (vibe.equalsIgnoreCase("Y")) {
                        editor.putString("setting4", "Y");
                    } else if (vibe.equalsIgnoreCase("N")) {
                        editor.putString("setting4", "N");
                    }
                    // commit writes synchronously on the main thread before the running activity
                    // is checked.
                    editor.commit();
                    Log.i(TAG, "설정 완료");

                    //해당 액티비티가 Top Activity인지 판별하는 메소드
                    ActivityManager aManager = (ActivityManager)getApplicationContext().getSystemService(getApplicationContext().ACTIVITY_SERVICE);
                    // Looks only at the single top task; when its top activity is
                    // NewAlida_Setting, onResume is called directly on the instance held in
                    // NewAlida_Setting.mContext.
                    List< ActivityManager.RunningTaskInfo> tasks = aManager. getRunningTasks(1);

                    for ( ActivityManager.RunningTaskInfo task : tasks ) {
                        if ( task. topActivity .getClassName().equals("com.calmeto.SendMMS3.NewAlida_Setting") ) {
                            Log.e("ABCApplication", "ABCApplication is running1");
                            ((NewAlida_Setting)NewAlida_Setting.mContext).onResume();
                        }
                    }


                } catch (Exception e) {
                    // A parse failure here skips both the preference update and the activity
                    // refresh.
                    Log.d(TAG, ""+e);
                }
                getMsg="";

            }else if(check==2){
                Log.d(TAG, "스케쥴잡 어싱크태스크 마감 2");
                mssqltask = null;
                Log.i(TAG, ""+getMsg);
                try {
                    JSONObject jsonObject = new JSONObject(getMsg);
                    Log.i("test", "Regist = " + jsonObject.getString("result"));
                    Log.i("test", "Regist2 = " + NewAlida_Url.decode(jsonObject.getString("msg")));
                    Log.i("test", "Regist2 = " + NewAlida_Url.decode(jsonObject.getString("data")));
                    String res = jsonObject.getString("result");
                    // Only a result of "1" vibrates for 1500 ms and posts a notification whose
                    // text is the decoded "data" field.
                    if(res.equals("1")){
                        Log.d("test", "푸쉬 받기 완료");
                        Vibrator vibrator = (Vibrator)(getApplicationContext().getSystemService(VIBRATOR_SERVICE));
                        vibrator.vibrate(1500);
                        sendNotification("알리다", NewAlida_Url.decode(jsonObject.getString("data")));
                    }else{
                        Log.i("test", "99번 오류");
                    }
                    getMsg="";
                }catch(Exception ex){
                    Log.d(TAG, ""+ex);
                }
                getMsg="";

            }else if(check==3){
                Log.d(TAG, "스케쥴잡 어싱크태스크 마감 3");
                mssqltask = null;
                Log.i(TAG, ""+getMsg);
                try {
                    // The state reply is not parsed; this branch only refreshes appVer from the
                    // installed package's versionName.
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                    String version = packageInfo.versionName;
                    Log.i("version", version);
                    appVer = version;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                getMsg="";
            }
            // Called for every check value; false means the dispatcher does not reschedule this
            // job.
            jobFinished(params, false);
        }
    }
    // 배터리 체크 리시버 >> 브로드케스트 방식
    BroadcastReceiver mBRBattery = new BroadcastReceiver() {

        // Converts the level to a percentage: level 45 with scale 50 gives 45 * 100 / 50 = 90,
        // stored as "90". A missing level gives "0", and a missing scale defaults to 100.
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){

                int nBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                int nScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                int nNowBatteryLevel = nBatteryLevel * 100 / nScale;
                bValue = String.valueOf(nNowBatteryLevel);
                // Unregistering after the first delivery means each job takes only one battery
                // reading.
                AppHolder.getContext().unregisterReceiver(mBRBattery);
            }
        }
    };

    /**
     * Posts a notification that opens NewAlida_Intro with CLEAR_TOP when tapped and dismisses
     * itself on tap.
     */
    private void sendNotification(String title, String msg) {
        Intent intent = new Intent(this, NewAlida_Intro.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT makes the pending intent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_push)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notice replace the previous notification instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
