/*
 * Acts on FCM data messages by their "msg" code. It also records the push ID, Wi-Fi state and app
 * version. Codes 1, 4, 7, 5 and 3 are handled only when sendState is 2: 1 opens a Wi-Fi warning
 * screen or the send screen, 4 opens the phone-search screen if enabled, and 7, 5 and 3 schedule
 * MyJobService. Codes 20 and 21 are handled regardless: 20 kills the process, and 21 restarts at
 * NewAlida_Intro in a cleared task. Fields carry values from onMessageReceived into scheduleJob,
 * so check and state must be set before it is called.
 */
package com.calmeto.fcm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.calmeto.SendMMS3.NewAlida_Intro;
import com.calmeto.SendMMS3.NewAlida_SearchPhone;
import com.calmeto.SendMMS3.NewAlida_Send;
import com.calmeto.SendMMS3.NewAlida_Wifiwaring;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "MyFirebaseMsgService";

	String message;
	/**
	 * Starts at 1 and changes only on code 3, so a later 7 or 5 on this instance sends the value
	 * code 3 last left.
	 */
	int state = 1;
	/**
	 * 1 for code 7, 2 for code 5, 3 for code 3; passed to the job as "check".
	 */
	int check;
	NetworkInfo wifi;
	String wifistate;
	String bValue;
	String appVer;
	String pushID;
	/**
	 * 1 when the top activity is one of five listed screens, 2 otherwise; passed to NewAlida_Send
	 * as its "check" extra.
	 */
	int sendcheck;
	SharedPreferences prefs;
	/**
	 * 1 when NewAlida_Send is on top and 2 otherwise. If no task is returned it keeps its old
	 * value, 0 at first, and codes 1 to 7 are then ignored.
	 */
	int sendState;
	ConnectivityManager cManager;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "fcm 들어옴 : " + remoteMessage.getData());

		prefs = getSharedPreferences("PrefName", Context.MODE_PRIVATE);
		message = remoteMessage.getData().get("msg");
		// A missing "msg" becomes "", so the equals checks below see no null and no code matches.
		if (message == null) message = "";
		pushID = remoteMessage.getData().get("pushid");
		bValue = "100";

		cManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Sent to the job as "Y" or "N"; Wi-Fi is checked again below to divert code 1.
		if (wifi.isConnected()) {
			wifistate = "Y";
			Log.d("test", "와이파이");
		} else {
			wifistate = "N";
		}



		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);

			Log.i("version", packageInfo.versionName);

			appVer = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most one task, so this loop runs at most once.
		List<ActivityManager.RunningTaskInfo> Info = am.getRunningTasks(1);
		Iterator<ActivityManager.RunningTaskInfo> itr = Info.iterator();
		while (itr.hasNext())
		{
			ActivityManager.RunningTaskInfo ar = itr.next();
			//클래스명을 이용해 task 비교
			if( ar.topActivity.getClassName().equals("com.calmeto.SendMMS3.NewAlida_Send"))
			{
				Log.e("MyFirebaseMsgService", "발송중이다");
				sendState = 1;
			}
			else
			{
				Log.e("MyFirebaseMsgService", "발송중이 아니다");
				sendState = 2;
			}
		}

		if(sendState == 2){
			//  전송
			if (message.equals("1")) {

				// With Wi-Fi connected, code 1 opens the warning screen instead of the send
				// screen.
				if (wifi.isConnected()) {
					Log.d("send", "와이파이 물려서 대기상태");

					Intent intent = new Intent(getApplicationContext(), NewAlida_Wifiwaring.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getApplicationContext().startActivity(intent);

				} else {

					ActivityManager am2 = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> Info2 = am2.getRunningTasks(1);
					Iterator<ActivityManager.RunningTaskInfo> itr2 = Info2.iterator();
					while (itr2.hasNext())
					{
						ActivityManager.RunningTaskInfo ar2 = itr2.next();
						//클래스명을 이용해 task 비교
						if( ar2.topActivity.getClassName().equals("com.calmeto.SendMMS3.NewAlida_MainFrame"))
						{
							Log.e("MyFirebaseMsgService", "ABCApplication is running1");
							sendcheck = 1;
						}
						else if( ar2.topActivity.getClassName().equals("com.calmeto.SendMMS3.User_Information"))
						{
							Log.e("MyFirebaseMsgService", "ABCApplication is running2");
							sendcheck = 1;
						}
						else if( ar2.topActivity.getClassName().equals("com.calmeto.SendMMS3.NewAlida_Setting"))
						{
							Log.e("MyFirebaseMsgService", "ABCApplication is running3");
							sendcheck = 1;
						}
						else if( ar2.topActivity.getClassName().equals("com.calmeto.SendMMS3.NewAlida_AdressBook"))
						{
							Log.e("MyFirebaseMsgService", "ABCApplication is running4");
							sendcheck = 1;
						}
						else if( ar2.topActivity.getClassName().equals("com.calmeto.SendMMS3.NewAlida_Webpage"))
						{
							Log.e("MyFirebaseMsgService", "ABCApplication is running5");
							sendcheck = 1;
						}
						else
						{
							Log.e("MyFirebaseMsgService", "ABCApplication is running6");
							sendcheck = 2;
						}
					}

					// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
					// context.
					Intent intent = new Intent(getApplicationContext(), NewAlida_Send.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("check", this.sendcheck);

					getApplicationContext().startActivity(intent);
				}

			}else if(message.equals("4")){
				// The setting must be exactly "Y"; a missing key reads as "" and disables the
				// search.
				if(prefs.getString("setting2", "").equals("Y")){
					Log.d("test", "휴대폰 찾기 활성화");
					Intent intent = new Intent(getApplicationContext(), NewAlida_SearchPhone.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				}else{
					Log.d("test", "휴대폰 찾기 비활성화");
				}
			}else if(message.equals("7")){
				check = 1;
				scheduleJob();
			}else if(message.equals("5")){
				// If setting3 is not "Y", nothing is scheduled and check keeps its old value.
				if(prefs.getString("setting3", "").equals("Y")){
					check = 2;
					scheduleJob();
				}
			}else if(message.equals("3")){
				check = 3;
				Log.d(TAG, "상태 체크 한다");
				// An aotocheck of 3 gives state 2; any other value, including a missing key read
				// as 0, gives state 1.
				if(prefs.getInt("aotocheck", 0) == 3){
					state = 2;
					Log.d("test", "오프라인으로 된다.");
				}else{
					state = 1;
					Log.d("test", "온라인이다");
				}
				scheduleJob();
			}
		}


		// These checks sit outside the sendState test, so 20 and 21 act even while NewAlida_Send
		// is on top.
		if(message.equals("20")){
			Log.d("test", "어플죽인다");
			// killProcess ends the process at once, so nothing after this runs.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		if(message.equals("21")){
			Log.d("test", "어플죽인다");
			Intent myIntent = new Intent();
// Start new task
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

// Set the class name to start here.
			myIntent.setClass(getApplicationContext(), NewAlida_Intro.class);

// Start the intent to reload the application.
			startActivity(myIntent);
		}
	}

	/**
	 * Packs the shared fields into extras and schedules one MyJobService run under a fixed tag.
	 * setReplaceCurrent replaces any pending job with that tag. The job starts at once when any
	 * network is available, lasts until the next boot and retries with exponential backoff.
	 * mustSchedule throws if scheduling fails.
	 */
	private void scheduleJob() {
		Log.d(TAG, "scheduleJob 잡실행");
		Bundle extras = new Bundle();
		extras.putInt("check", check);
		extras.putInt("state", state);
		// appVer is null here if the package lookup failed.
		extras.putString("appVer", appVer);
		extras.putString("bValue", bValue);
		extras.putString("wifistate", wifistate);
		extras.putString("pushID", this.pushID);


		FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
		Job job = dispatcher.newJobBuilder()
				.setService(MyJobService.class)
				.setTag("my-job-tag")
				.setRecurring(false)
				.setReplaceCurrent(true)
				.setLifetime(Lifetime.UNTIL_NEXT_BOOT)
				.setTrigger(Trigger.NOW)
				.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
				.setConstraints( Constraint.ON_ANY_NETWORK )
				.setExtras(extras)
				.build();
		dispatcher.mustSchedule(job);
	}
}
