/*
 * Registers this device with the server through three chained POST requests, then opens the main
 * screen. The register button shows a loading dialog and starts DBConnectTask with networkcheck
 * set to 1. The fields networkcheck, getMsg and mSysTask are shared between the UI thread and the
 * task: they pick the endpoint, carry the response text back and hold the running task.
 * JsonProcessing reads the registration reply, saves the returned pid and starts step 2 (device
 * state); step 2's completion starts step 3 (default settings), after which NewAlida_MainFrame
 * replaces this screen. Any reply other than success sends the user back to NewAlida_Login after a
 * short delay.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NewAlida_Register extends Activity{
	TextView tv_register_text1,tv_register_text3,tv_register_text5,tv_register_text7,tv_register_text10;
	TypeWriter  tv_register_text2 ,tv_register_text8 , tv_register_text4,tv_register_text6;

	Button bt_register;
	Typeface typeface,typeface2;
	
	Intent geti;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	/**
	 * Response body built up by doInBackground and read by onPostExecute or JsonProcessing, then
	 * emptied, because each step appends to it and must start from an empty string.
	 */
	String getMsg = "";
	/**
	 * Holds the task that is running; it is set to null in onPostExecute and reassigned when the
	 * next step starts.
	 */
	DBConnectTask mSysTask = null;

	private static final String TAG = "RegisterPage";
	
	String appVer;
	PackageInfo packageInfo;
	/**
	 * Battery percentage as text, filled in by mBRBattery and sent in step 2.
	 */
	String bValue; //배터리값
	/**
	 * "Y" or "N", set in JsonProcessing just before step 2 runs, and sent as the wifi parameter.
	 */
	String wifistate; //와이파이 사용여부
	ConnectivityManager cManager; //네트워크 사용여부
	NetworkInfo wifi;
	Loading_Dialog loading_dialog;
	/**
	 * Step selector for DBConnectTask: 1 registers the device, 2 posts its state and 3 posts
	 * default settings. It is set before each execute and read again in onPostExecute, so it must
	 * not change while a task runs.
	 */
	int networkcheck;	
	
	                         
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.newalida_register_v2);
		
		// Holds the pid saved after registration and the setting flags saved after step 2; steps 2
		// and 3 read pid back from here.
		prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		geti = getIntent();
		
		typeface =  Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");  //폰트
    	typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");
  
    	tv_register_text1 = (TextView)findViewById(R.id.tv_register_text1);
    	tv_register_text3 = (TextView)findViewById(R.id.tv_register_text3);
    	tv_register_text5 = (TextView)findViewById(R.id.tv_register_text5);
    	tv_register_text7 = (TextView)findViewById(R.id.tv_register_text7);
    	tv_register_text10 = (TextView)findViewById(R.id.tv_register_text10);
    	tv_register_text2 = (TypeWriter)findViewById(R.id.tv_register_text2);
    	tv_register_text4 = (TypeWriter)findViewById(R.id.tv_register_text4);
    	tv_register_text6 = (TypeWriter)findViewById(R.id.tv_register_text6);
    	tv_register_text8 = (TypeWriter)findViewById(R.id.tv_register_text8);
    	
    	tv_register_text1.setTypeface(typeface2);
    	tv_register_text2.setTypeface(typeface2);
    	tv_register_text3.setTypeface(typeface2);
    	tv_register_text4.setTypeface(typeface2);
    	tv_register_text5.setTypeface(typeface2);
    	tv_register_text6.setTypeface(typeface2);
    	tv_register_text7.setTypeface(typeface2);
    	tv_register_text8.setTypeface(typeface2);
    	tv_register_text10.setTypeface(typeface);
    	
    	tv_register_text2.setCharacterDelay(100); //애니메이션 글씨 속도조절
    	tv_register_text2.animateText(geti.getStringExtra("id"));
    	tv_register_text4.setCharacterDelay(110);
    	tv_register_text4.animateText(geti.getStringExtra("phone"));
    	tv_register_text6.setCharacterDelay(120);
    	tv_register_text6.animateText(geti.getStringExtra("net"));    	
    	tv_register_text8.setCharacterDelay(130);
    	tv_register_text8.animateText(geti.getStringExtra("gcm"));
    
		bt_register = (Button)findViewById(R.id.bt_register);
		bt_register.setTypeface(typeface2);
		bt_register.setOnClickListener(RegisterClickPage);	
		
		// If the package lookup fails, appVer stays null and that value is what the version
		// parameter receives in steps 1 and 2.
		try {
			packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			Log.i("version", packageInfo.versionName);
			appVer = packageInfo.versionName; //현재 어플버전
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the current
		// battery state right away; bValue is normally filled long before step 2 needs it, and the
		// receiver unregisters itself after that first reading.
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(mBRBattery, intentFilter);
		

		cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); //와이파이 연결 체크
		// The Wi-Fi NetworkInfo is fetched once here and queried later in JsonProcessing.
		wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
	}
	
    View.OnClickListener RegisterClickPage = new View.OnClickListener() { //버튼 클릭
		public void onClick(View v) {
			switch(v.getId() ){
			case R.id.bt_register:
				Log.d(TAG, "단말기 등록 부분"+geti.getStringExtra("id") + "//" +geti.getStringExtra("phone")+  
						"//" + geti.getStringExtra("net")+
						"//" + geti.getStringExtra("gcm")+geti.getStringExtra("model") );
				// The dialog cannot be cancelled, so the user cannot back out while step 1 runs;
				// only step 1's onPostExecute dismisses it.
				loading_dialog = new Loading_Dialog(NewAlida_Register.this);
				loading_dialog.setCancelable(false);
				loading_dialog.show();
				networkcheck = 1;
				mSysTask = new DBConnectTask();
				mSysTask.execute();
				break;
			}
		}
	};

	/**
	 * Runs one POST chosen by networkcheck in doInBackground, then moves the chain forward in
	 * onPostExecute on the UI thread.
	 */
	private class DBConnectTask extends AsyncTask<Void, Integer, Void> { //단말기 등록, 상태 등록, 설정 세팅
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Step 1 sends the registration fields taken from the launching intent's extras
			// together with the app version.
			if(networkcheck == 1){
			HttpURLConnection conn = null;
			URL url = null;
			try{ 
				url = new URL(NewAlida_Url.DEVICEREGISTER);
				// Setting this property turns off connection reuse for the whole process, not only
				// for this request.
				System.setProperty("http.keepAlive", "false");
				// Wraps the connection so Firebase Performance Monitoring records the request; the
				// result is still used as a plain HttpURLConnection.
				conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
				conn.setConnectTimeout(20000);            
				conn.setReadTimeout(20000);
				conn.setRequestMethod("POST");      
				conn.setDoInput(true);			
				conn.setDoOutput(true); 
				
				Uri.Builder builder = new Uri.Builder()
					// 서버에 넘길 값들 (파라미터 이름, 넘길값)						
						.appendQueryParameter("userid", geti.getStringExtra("id"))
						.appendQueryParameter("phone", geti.getStringExtra("phone"))
						.appendQueryParameter("network", geti.getStringExtra("net"))
						.appendQueryParameter("device", geti.getStringExtra("gcm"))
						.appendQueryParameter("model", geti.getStringExtra("model"))
						.appendQueryParameter("version", appVer);
				// getEncodedQuery yields a percent-encoded form body such as userid=a&phone=b...,
				// which is written as UTF-8.
				String params = builder.build().getEncodedQuery();
				OutputStream os = conn.getOutputStream();
	          	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	    		writer.write(params);
	   			writer.flush();
	   			writer.close();
	    		os.close();
	    	
	    		Log.d(TAG, "단말기 등록 응답 : " + conn.getResponseCode()+"//");
			
				// Only an HTTP 200 body is read. Otherwise getMsg stays empty, and JsonProcessing
				// then fails to parse it and shows the parameter error.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					String tmp;
					while((tmp = reader.readLine()) != null) {
						// Lines are joined with no separator, which is harmless for a JSON reply.
						getMsg += tmp;
					}
					reader.close();
					
				}
				conn.disconnect();  
			} catch (Exception e) {
				Log.d(TAG, "단말기 등록 응답 에러메세지 : "+ e.getMessage());
				conn.disconnect();
			}
			}else if(networkcheck == 2){
				HttpURLConnection conn = null;
				URL url = null;
				try{ 
					url = new URL(NewAlida_Url.DEVICESTATE);
					System.setProperty("http.keepAlive", "false");
					conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
					conn.setConnectTimeout(20000);            
					conn.setReadTimeout(20000);
					conn.setRequestMethod("POST");      
					conn.setDoInput(true);			
					conn.setDoOutput(true); 
					
					Uri.Builder builder = new Uri.Builder()
						// 서버에 넘길 값들 (파라미터 이름, 넘길값)						
							.appendQueryParameter("userid", geti.getStringExtra("id"))
							.appendQueryParameter("pid", prefs.getString("pid", ""))
							.appendQueryParameter("state", "1")
							.appendQueryParameter("battery", bValue)
							.appendQueryParameter("version", appVer)
							.appendQueryParameter("wifi", wifistate);
					String params = builder.build().getEncodedQuery();
					OutputStream os = conn.getOutputStream();
		          	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		    		writer.write(params);
		   			writer.flush();
		   			writer.close();
		    		os.close();
		    	
		    		Log.d(TAG, "단말기 상태 등록 응답 : " + conn.getResponseCode()+"//");
				
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						String tmp;
						while((tmp = reader.readLine()) != null) {
							getMsg += tmp;
						}
						reader.close();
						
					}
					conn.disconnect();  
				} catch (Exception e) {
					Log.d(TAG, "단말기 상태 등록 응답 에러메시지 :"+ e.getMessage());
					conn.disconnect();
				}
				
			}else if(networkcheck == 3){
				HttpURLConnection conn = null;
				URL url = null;
				try{ 
					url = new URL(NewAlida_Url.DEVICESETTING);
					System.setProperty("http.keepAlive", "false");
					conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
					conn.setConnectTimeout(20000);            
					conn.setReadTimeout(20000);
					conn.setRequestMethod("POST");      
					conn.setDoInput(true);			
					conn.setDoOutput(true); 
					
					Uri.Builder builder = new Uri.Builder()
						// 서버에 넘길 값들 (파라미터 이름, 넘길값)						
							.appendQueryParameter("userid", geti.getStringExtra("id"))
							.appendQueryParameter("pid", prefs.getString("pid", ""))
							.appendQueryParameter("msgRecieve", "Y")
							.appendQueryParameter("call", "Y")
							.appendQueryParameter("alarm", "Y")
							.appendQueryParameter("vibe", "Y");
					String params = builder.build().getEncodedQuery();
					OutputStream os = conn.getOutputStream();
		          	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		    		writer.write(params);
		   			writer.flush();
		   			writer.close();
		    		os.close();
		    	
		    		Log.d(TAG, "단말기 설정 셋팅 응답 : " + conn.getResponseCode()+"//");
				
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						String tmp;
						while((tmp = reader.readLine()) != null) {
							getMsg += tmp;
						}
						reader.close();
						
					}
					conn.disconnect();  
				} catch (Exception e) {
					Log.d(TAG, "단말기 설정 셋팅 응답 에러메세지"+ e.getMessage());
					conn.disconnect();
				}
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Step 1's reply is handed to JsonProcessing, which alone decides whether step 2
			// starts.
			if(networkcheck == 1){
				loading_dialog.dismiss();
				mSysTask = null;
				Log.i(TAG, "단말기 등록 리턴값: " + getMsg);
				JsonProcessing(getMsg);
				getMsg = "";
			}else if(networkcheck == 2){
				mSysTask = null;
				Log.i(TAG, "단말기 상태 체크 리턴값 : " + getMsg);
				getMsg = "";
				
				// The four local settings are saved as "Y" whatever step 2's reply was, and step 3
				// always follows.
				editor = prefs.edit();
				editor.putString("setting1", "Y");
				editor.putString("setting2", "Y");
				editor.putString("setting3", "Y");
				editor.putString("setting4", "Y");
				editor.commit();
				
				
				networkcheck = 3;
				mSysTask = new DBConnectTask();
				mSysTask.execute();
				
			}else if(networkcheck == 3){
				mSysTask = null;
				Log.i(TAG, "단말기 설정 후 리턴 값 : " + getMsg);
				getMsg = "";
				// Step 3's reply is only logged; the main screen opens and finish removes this
				// screen from the back stack.
				Intent intent = new Intent();
				intent.setClass(NewAlida_Register.this, NewAlida_MainFrame.class);
				startActivity(intent);
				finish();	
			}
		}
	}

	/**
	 * Uses the outer activity's typeface field, so it can only be built after onCreate has loaded
	 * the fonts.
	 */
	public class Loading_Dialog extends Dialog{
		TextView tv_loading;
		Context mContext;

		public Loading_Dialog(Context context) {
			super(context);
			this.mContext = context;
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			setContentView(R.layout.loading_dialog);
			tv_loading = (TextView)findViewById(R.id.tv_loading);
			tv_loading.setTypeface(typeface);
			tv_loading.setText("등록중입니다.");
		}
		
	}
		
	
	/**
	 * Parses step 1's JSON reply; "result" picks the outcome and "pid" is present on success.
	 */
	public void JsonProcessing(String result){ //단말기 등록 결과 처리
		try{
			JSONObject jsonObj = new JSONObject(result);			
			// The decoded msg value is not kept.
			NewAlida_Url.decode(jsonObj.getString("msg"));
			// Codes handled: "1" success, "2" duplicate device, "3" registration failed, "99"
			// parameter error. Any other value matches no branch, so the user stays on this screen
			// with the dialog already dismissed.
			if(jsonObj.getString("result").equals("1")){ //정상여부
				editor = prefs.edit();
				// The pid goes through NewAlida_Url.decode before it is saved, and steps 2 and 3
				// read this stored value.
				editor.putString("pid", NewAlida_Url.decode(jsonObj.getString("pid")));
				editor.commit();

				// The Wi-Fi state is sampled at this moment, so a change after onCreate is
				// reflected in what step 2 sends.
				if(wifi.isConnected() == true){
					wifistate = "Y";
					Log.d("test", "와이파이");					
				}else{ //와이파이가 없을경우
					wifistate = "N";				
				}
				
				networkcheck = 2;
				mSysTask = new DBConnectTask();
				mSysTask.execute();
				
			}else if(jsonObj.getString("result").equals("2")){ //중복된 단말기입니다.
				Toast.makeText(getApplicationContext(), "중복된 단말기 입니다.",Toast.LENGTH_LONG).show();
				PageOut();	
			}else if(jsonObj.getString("result").equals("3")){ //등록실패
				Toast.makeText(getApplicationContext(), "등록에 실패했습니다",Toast.LENGTH_LONG).show();
				PageOut();
			}else if(jsonObj.getString("result").equals("99")){ //파라메터 에러
				Toast.makeText(getApplicationContext(), "파라메터 오류입니다.",Toast.LENGTH_LONG).show();
				PageOut();
			}
			
			getMsg = "";
			
		}catch(Exception ex){
			Toast.makeText(getApplicationContext(), "파라메터 오류입니다.",Toast.LENGTH_LONG).show();
			PageOut();
		}
	}
	
	/**
	 * Waits 1.7 s, stores aotocheck = 3, then restarts the task on NewAlida_Login.
	 */
	public void PageOut(){
		
		   // The no-argument Handler binds to the calling thread's looper; PageOut is called from
		   // onPostExecute, so the message runs on the main thread.
		   Handler handler = new Handler(){
		      @Override
		      public void handleMessage(Message msg)
		      {
		    	  editor = prefs.edit();
		  		  editor.putInt("aotocheck", 3);
		  		  editor.commit();
		  		  
		  		  Intent intent = new Intent();
					// CLEAR_TASK together with NEW_TASK removes this activity and everything below
					// it, so Back cannot return here.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(NewAlida_Register.this, NewAlida_Login.class);
					startActivity(intent);				
					overridePendingTransition(0, 0);
		      }  
		    };
		    // The 1700 ms delay lets the toast appear before the screen changes.
		    handler.sendEmptyMessageDelayed(0,1700);
	}

	
	/**
	 * Captures one battery reading for step 2.
	 */
	BroadcastReceiver mBRBattery = new BroadcastReceiver(){ //배터리값
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
     
                if(action.equals(Intent.ACTION_BATTERY_CHANGED)){
                	onBatteryChanged(intent);
                }
                if(action.equals(Intent.ACTION_BATTERY_LOW)){

                }
                if(action.equals(Intent.ACTION_BATTERY_LOW)){

                }
        }

        public void onBatteryChanged(Intent intent){
                // If the level extra is missing, the level defaults to 0 and the scale to 100,
                // which yields 0%.
                int nTotal = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int nScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int nLevel;
     
                // Integer percentage: level 57 on scale 100 gives 57, and level 115 on scale 200
                // gives 11500/200 = 57 because division truncates.
                nLevel = (nTotal*100)/nScale;
                bValue = String.valueOf(nLevel);
                Log.d(TAG, "단말기 등록할때 베터리 버전 체크" + bValue+"//" + appVer);
                
    		// The first reading is enough, so the receiver removes itself; an
    		// IllegalArgumentException from an already removed receiver is ignored.
    		try {
    			unregisterReceiver(mBRBattery);
		     } catch (IllegalArgumentException e) {
		     }
                
        }
    };
    
	
}
