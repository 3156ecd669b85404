/*
 * Shows a settings screen whose four switches mirror the flags setting1 to setting4 in the
 * PrefName preferences, stored as Y or N. onCreate binds the views, the fonts and the version
 * label. onResume copies the stored flags into the switches and then attaches the shared
 * settingcheck listener. Each toggle commits its flag and starts a DBConnectTask, which posts the
 * user id, the pid and all four flags to DEVICESETTING off the main thread. It collects the reply
 * in getMsg for onPostExecute to log and reset.
 */
package com.calmeto.SendMMS3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class NewAlida_Setting extends Activity {

    public static Context mContext;
    TextView tv_setting_title;
	RelativeLayout re_setting_back;

	TextView tv_setting_text3,tv_setting_text4,tv_setting_text5,tv_setting_text6;
	TextView tv_setting_text7,tv_setting_text8,tv_setting_text9,tv_setting_text10;
	TextView tv_setting_text11,tv_setting_text12;

	Typeface typeface,typeface2;

	Switch sw_setting2,sw_setting3;
	Switch sw_setting4,sw_setting5;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalida_setting);

		mContext = this;

		// onResume reads this preference file, the listener writes it and doInBackground reads it
		// again, so the key names must match in all three places.
		prefs = getSharedPreferences("PrefName", MODE_PRIVATE);

		typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
		typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");

		re_setting_back = (RelativeLayout)findViewById(R.id.re_setting_back);
		tv_setting_title = (TextView)findViewById(R.id.tv_setting_title);
		tv_setting_title.setTypeface(typeface2);
		re_setting_back.setOnClickListener(BackPageClcik);

		tv_setting_text3 = (TextView)findViewById(R.id.tv_setting_text3);
		tv_setting_text4 = (TextView)findViewById(R.id.tv_setting_text4);
		tv_setting_text5 = (TextView)findViewById(R.id.tv_setting_text5);
		tv_setting_text6 = (TextView)findViewById(R.id.tv_setting_text6);
		tv_setting_text7 = (TextView)findViewById(R.id.tv_setting_text7);
		tv_setting_text8 = (TextView)findViewById(R.id.tv_setting_text8);
		tv_setting_text9 = (TextView)findViewById(R.id.tv_setting_text9);
		tv_setting_text10 = (TextView)findViewById(R.id.tv_setting_text10);
		tv_setting_text11 = (TextView)findViewById(R.id.tv_setting_text11);
		tv_setting_text12 = (TextView)findViewById(R.id.tv_setting_text12);

		tv_setting_text3.setTypeface(typeface);
		tv_setting_text4.setTypeface(typeface2);
		tv_setting_text5.setTypeface(typeface);
		tv_setting_text6.setTypeface(typeface2);
		tv_setting_text7.setTypeface(typeface);
		tv_setting_text8.setTypeface(typeface2);
		tv_setting_text9.setTypeface(typeface);
		tv_setting_text10.setTypeface(typeface2);
		tv_setting_text11.setTypeface(typeface);
		tv_setting_text12.setTypeface(typeface);

		// The version name of this package fills tv_setting_text12. If NameNotFoundException is
		// thrown, the label keeps its layout text and appVer stays null.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName() , 0);
			Log.i("version", packageInfo.versionName);
			appVer = packageInfo.versionName;
			tv_setting_text12.setText("현재버전 "+appVer);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		sw_setting2 = (Switch)findViewById(R.id.sw_setting2);
		sw_setting3 = (Switch)findViewById(R.id.sw_setting3);
		sw_setting4 = (Switch)findViewById(R.id.sw_setting4);
		sw_setting5 = (Switch)findViewById(R.id.sw_setting5);

	}//OnCreate.

	@Override
	public void onResume() {
		super.onResume();

		// Switch numbers are offset from key numbers: sw_setting2 maps to setting1, and so on up
		// to sw_setting5 and setting4. Any value other than Y, including a missing key that reads
		// as empty, shows the switch as off.
		if(prefs.getString("setting1", "").equals("Y")) {
			sw_setting2.setChecked(true);
		}else {
			sw_setting2.setChecked(false);
		}
		if(prefs.getString("setting2", "").equals("Y")) {
			sw_setting3.setChecked(true);
		}else {
			sw_setting3.setChecked(false);
		}
		if(prefs.getString("setting3", "").equals("Y")) {
			sw_setting4.setChecked(true);
		}else {
			sw_setting4.setChecked(false);
		}
		if(prefs.getString("setting4", "").equals("Y")) {
			sw_setting5.setChecked(true);
		}else {
			sw_setting5.setChecked(false);
		}
		Log.d("test", "순서");
		// On the first resume no listener is attached while the stored states are applied, so
		// restoring them starts no save or upload. On later resumes the listener from the previous
		// call is already attached.
		sw_setting2.setOnCheckedChangeListener(settingcheck);
		sw_setting3.setOnCheckedChangeListener(settingcheck);
		sw_setting4.setOnCheckedChangeListener(settingcheck);
		sw_setting5.setOnCheckedChangeListener(settingcheck);

	}


	String appVer;
	/**
	 * All four switches share this listener, and the view comparison picks the preference key. For
	 * example, turning sw_setting4 off commits setting3 as N and then uploads all four flags, not
	 * just the changed one.
	 */
	Switch.OnCheckedChangeListener settingcheck = new Switch.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(Switch view, boolean isChecked) {
			if(view==sw_setting2) {
				if(sw_setting2.isChecked()==true) {
					Log.d("Test", "ON");
					// commit finishes the write before it returns, so the upload task started
					// below already sees the new value.
					editor = prefs.edit();
					editor.putString("setting1", "Y");
					editor.commit();
				}else {
					Log.d("Test", "off");
					editor = prefs.edit();
					editor.putString("setting1", "N");
					editor.commit();
				}
			}else if(view==sw_setting3) {
				if(sw_setting3.isChecked()==true) {
					Log.d("Test", "ON");
					editor = prefs.edit();
					editor.putString("setting2", "Y");
					editor.commit();
				}else {
					Log.d("Test", "off");
					editor = prefs.edit();
					editor.putString("setting2", "N");
					editor.commit();
				}
			}else if(view==sw_setting4) {
				if(sw_setting4.isChecked()==true) {
					Log.d("Test", "ON");
					editor = prefs.edit();
					editor.putString("setting3", "Y");
					editor.commit();
				}else {
					Log.d("Test", "off");
					editor = prefs.edit();
					editor.putString("setting3", "N");
					editor.commit();
				}
			}else if(view==sw_setting5) {
				if(sw_setting5.isChecked()==true) {
					Log.d("Test", "ON");
					editor = prefs.edit();
					editor.putString("setting4", "Y");
					editor.commit();
				}else {
					Log.d("Test", "off");
					editor = prefs.edit();
					editor.putString("setting4", "N");
					editor.commit();
				}
			}
			// Every toggle starts a new task and overwrites the mssqltask reference. Tasks started
			// earlier still run to completion on their own.
			mssqltask = new DBConnectTask();
			mssqltask.execute();
			Log.d("Test", "실행");
			Log.d("test", prefs.getString("setting4",""));
		}
	};

	View.OnClickListener BackPageClcik = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	DBConnectTask mssqltask;
	/**
	 * Every DBConnectTask appends its response lines to this one buffer, and onPostExecute empties
	 * it.
	 */
	String getMsg = "";

	private class DBConnectTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... unused) {
			HttpURLConnection conn = null;
			try {

				URL url = new URL(NewAlida_Url.DEVICESETTING);
				// This sets a JVM-wide system property, so it applies to every HTTP connection
				// opened later in the process, not only this one.
				System.setProperty("http.keepAlive", "false");

				conn = (HttpURLConnection) url.openConnection();
				// Connecting and reading each wait at most 7000 ms. After that the attempt ends in
				// the catch block, where the message is logged.
				conn.setConnectTimeout(7000);
				conn.setReadTimeout(7000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// Builds a form-encoded body, and unset keys are sent as empty values. With id
				// abc, pid 7 and the flags Y, N, unset and Y, the body is
				// userid=abc&pid=7&msgRecieve=Y&call=N&alarm=&vibe=Y.
				Uri.Builder builder = new Uri.Builder()
						.appendQueryParameter("userid", prefs.getString("aotocheckid",""))
						.appendQueryParameter("pid", prefs.getString("pid", ""))
						.appendQueryParameter("msgRecieve", prefs.getString("setting1",""))
						.appendQueryParameter("call", prefs.getString("setting2", ""))
						.appendQueryParameter("alarm", prefs.getString("setting3", ""))
						.appendQueryParameter("vibe", prefs.getString("setting4",""));
				String query = builder.build().getEncodedQuery();

				OutputStream opstrm = conn.getOutputStream();
				BufferedWriter bfrwrite = new BufferedWriter(new OutputStreamWriter(opstrm, "UTF-8"));
				bfrwrite.write(query);
				bfrwrite.flush();
				bfrwrite.close();
				opstrm.close();

				Log.d("test응답", conn.getResponseCode() + "//");

				int responseCode = conn.getResponseCode();

				// Only a 200 reply is read, and any other status leaves getMsg unchanged. readLine
				// drops line breaks, so a multi-line body ends up as one joined string.
				if ( responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					while (true) {
						String line =reader.readLine();
						if(line==null) break;
						getMsg += line;
					}

					reader.close();
				}
				conn.disconnect();

			} catch (Exception e) {
				Log.d("test에러메세지", "" + e.getMessage());
				conn.disconnect();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// Runs on the main thread after doInBackground. Resetting getMsg here leaves the
			// shared buffer empty for the next task.
			mssqltask = null;
			Log.i("getMsg", "" + getMsg);

			getMsg="";
		}
	}




}
