/*
 * Runs the startup device check. On each resume it verifies that a SIM is present and maps the
 * operator name to a short network code. It then reads the line number, model and app version and
 * posts them to the certify endpoint. DBConnectTask does the HTTP work off the main thread: the
 * check field chooses the endpoint and the parser, and getMsg carries the body from doInBackground
 * to onPostExecute. Result 1 saves pid and chains a settings request, which JsonProcessing2 stores
 * before opening the main frame; result 2 opens registration; other failures return to login after
 * a short delay.
 */
package com.calmeto.SendMMS3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.rey.material.app.ThemeManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONObject;

public class NewAlida_Comfirm extends Activity{
	private static final String TAG = "ComfirmPage";
	
	TelephonyManager telephonyManager;
	String userNet;
	String userPhonenumber;
    /**
     * Response buffer filled line by line in doInBackground and cleared after each parse; it has
     * to be empty when a task starts, or leftover text would prefix the new JSON.
     */
    String getMsg = "";
    
    // 전송할 메시지 정의
    String appVer;
    String userModel;
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	Typeface typeface,typeface2;
	JumpingBeans jumpingBeans1;
	TextView tv_confirm_text1,tv_confirm_text2;
	
	DBConnectTask mssqltask;
	/**
	 * Chooses both the request and its parser: 1 is certification, 2 is the settings fetch. It is
	 * set just before each task is created.
	 */
	int check;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.newalida_confirm_v2); 

		ThemeManager.init(this, 1, 0, null);
		prefs = getSharedPreferences("PrefName", MODE_PRIVATE);

		// Get an instance of the TelephonyManager
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
		typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");
		tv_confirm_text1 = (TextView)findViewById(R.id.tv_confirm_text1);
		tv_confirm_text2 = (TextView)findViewById(R.id.tv_confirm_text2);

		tv_confirm_text1.setTypeface(typeface2);
		tv_confirm_text2.setTypeface(typeface);
		// Animated dots on the heading while the check runs; onCreate only builds views, and the
		// network work starts from onResume.
		jumpingBeans1 = JumpingBeans.with(tv_confirm_text1).appendJumpingDots().setLoopDuration(800).build();


	}
	
	
	
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the whole check repeats whenever this screen comes back to the
		// front.
		NetworkCheck();
	}





	public void NetworkCheck(){
		//유심칩 상태 확인 및 통신사 확인
		String networkOperatorName = telephonyManager.getNetworkOperatorName();
		if(telephonyManager.getSimState()==TelephonyManager.SIM_STATE_ABSENT){
			Toast.makeText(this, "USIM칩을 확인해주세요.", Toast.LENGTH_LONG).show();
			Intent intent=new Intent();
			// NEW_TASK together with CLEAR_TASK empties the current task, so this screen is not
			// left behind the login screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(this, NewAlida_Login.class);
			startActivity(intent);
		}
		else{
			//유심칩 체크를 통한 망 체크
			
			//SKT
			if (networkOperatorName.equals("SKTelecom")) {
				userNet = "SK";
				UserPhoneNumber();
			}
			
			//KT
			else if (networkOperatorName.equals("KT") || networkOperatorName.equals("olleh")) {
				userNet = "KT";
				UserPhoneNumber();
				
			}
			
			//LG 
			else if (networkOperatorName.matches(".*LG.*")) {
				userNet = "LG";
				UserPhoneNumber();
			}
			
			//개통되지 않은 단말기입니다 SKT KT LG만 둿는데 다 아니면
			else{
				// An operator name that none of the branches above recognise gets the same
				// treatment as a missing SIM: a toast, then login in a cleared task.
				Toast.makeText(this, "개통되지 않은 단말기입니다.\n"+
						"사용할 수 없습니다.", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this, NewAlida_Login.class);
				startActivity(intent);
			}
			
			
		}
	}//NetworkCheck
	
	
	public void UserPhoneNumber(){
		
	    userPhonenumber = ""; 
	    
		try{
			//유심에서 localnumber 가져오는거!!
			userPhonenumber = telephonyManager.getLine1Number();
		    Log.d(TAG, userPhonenumber);
			
		    
			// Keeps the last 10 characters and then prefixes 0. For example, a 13-character number
			// made of a 3-character country prefix and 10 digits becomes 0 followed by those 10
			// digits. A number shorter than 10 characters throws StringIndexOutOfBounds and a null
			// number throws NPE; both are caught below, and so is a SecurityException when
			// permission is missing, each leaving the number empty.
			userPhonenumber = userPhonenumber.substring(userPhonenumber.length()-10, userPhonenumber.length()); 
		    //끝 10자리 앞에 0을 붙임
		    userPhonenumber = "0" + userPhonenumber;
		   	userPhonenumber = PhoneNumberUtils.formatNumber(userPhonenumber);
		    
		}catch(SecurityException | NullPointerException | StringIndexOutOfBoundsException e){
			userPhonenumber = "";
		}
		
	    userModel = android.os.Build.MODEL;
	    
	    //버전체크 
		try {
			// If this lookup fails, appVer keeps its previous value, which is null on the first
			// run.
			PackageInfo packageInfo =  getPackageManager().getPackageInfo (getApplicationContext().getPackageName() , 0);
			Log.i ("version" , packageInfo.versionName);
			appVer = packageInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace() ;
		}
	    
		// A readable number starts certification; every failure above set it to the empty literal,
		// which leads to the permission prompt instead.
		if(userPhonenumber!=""){
	    	Log.d(TAG,userModel+"//"+userNet+"//"+userPhonenumber+"//" +prefs.getString("gcmId", ""));
	    	
			check=1;
			mssqltask =new DBConnectTask();
		    mssqltask.execute();
	    }//if 끝
	    else{
	        Toast.makeText(getApplicationContext(), "설정에서 알리다 앱 권한을 모두 승인해 주세요.", 
	        	     Toast.LENGTH_LONG).show();
	        
	        //2.5초 후 자동 설정창 뜸
	        Handler mHandler = new Handler() {
	        	@Override
	        	public void handleMessage(Message msg) {  
	        		Intent intentSet = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));  
	        		startActivity(intentSet);
	        		finish();
	        	}
	        };
	        // After 2.5 seconds this opens the app's system details page and finishes this screen.
	        mHandler.sendEmptyMessageDelayed(0, 2500);
	        
	    }
	}//PhoneNumberCheck끝
	
	
	public void JsonProcessing2(String response_json){
		try{
			JSONObject json=new JSONObject(response_json);	
			// The data field holds a JSON string, so it is parsed a second time to reach the
			// settings.
			JSONObject json_data= new JSONObject(json.getString("data"));
			
				//기본설정데이터 받아옴
				String setting1 = NewAlida_Url.decode(json_data.getString("msgRecieve"));
				String setting2 = NewAlida_Url.decode(json_data.getString("call"));
				String setting3 = NewAlida_Url.decode(json_data.getString("alarm"));
				String setting4 = NewAlida_Url.decode(json_data.getString("vibe"));
				getMsg = "";
				editor = prefs.edit();
				//기본설정값 넣음!
				//1 = 문자내역
				if(setting1.equalsIgnoreCase("Y")){
					editor.putString("setting1", "Y");
				}else if(setting1.equalsIgnoreCase("N")){
					editor.putString("setting1", "N");
				}
				
				//2 = 전화내역
				if(setting2.equalsIgnoreCase("Y")){
					editor.putString("setting2", "Y");
				}else if(setting2.equalsIgnoreCase("N")){
					editor.putString("setting2", "N");
				}
				
				//3 = 알람 (푸시)
				if(setting3.equalsIgnoreCase("Y")){
					editor.putString("setting3", "Y");
				}else if(setting3.equalsIgnoreCase("N")){
					editor.putString("setting3", "N");
				}
				
				//4 = 진동
				if(setting4.equalsIgnoreCase("Y")){
					editor.putString("setting4", "Y");
				}else if(setting4.equalsIgnoreCase("N")){
					editor.putString("setting4", "N");
				}
				
				editor.commit();
				Log.i(TAG, "단말기 설정 목록 받아와서 설정 완료 ");
		}catch(Exception e){
			Log.d(TAG, ""+e.getMessage());
		}
		
		// This sits outside the try, so the main frame opens 1.7 seconds later even when the
		// response could not be parsed.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {  
				//다음 activity로 넘어갑니다.
				Intent intent=new Intent();
				intent.setClass(NewAlida_Comfirm.this, NewAlida_MainFrame.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		};
		mHandler.sendEmptyMessageDelayed(0, 1700); 
	
		
	
	}//JsonProcessing2
	
	
	public void JsonProcessing(String response_json){
		try{
			JSONObject json=new JSONObject(response_json);
			NewAlida_Url.decode(json.getString("msg"));
			
			//단말기 등록 최초로 설정 읽어오기
			if(json.getString("result").equals("1")){
				
				// pid is saved before the next request is chained, because the settings request
				// (check 2) reads pid from preferences.
				editor = prefs.edit();
				editor.putString("pid", NewAlida_Url.decode(json.getString("pid")));
				editor.putString("net", userNet);
				editor.putString("phone", userPhonenumber);			
				editor.commit();
				
				check=2;
				mssqltask =new DBConnectTask(); 
			    mssqltask.execute();
			    
			}else if(json.getString("result").equals("2")){
				// Unregistered device: after 1.7 seconds it saves net and phone, opens
				// registration with the device details plus the stored gcmId and saved id, and
				// finishes.
				Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {  
						//등록되지 않은 단말기이므로 등록 화면으로
						Toast.makeText(getApplicationContext(), "단말기를 등록해주세요.", Toast.LENGTH_LONG).show();
						
						editor = prefs.edit();
						editor.putString("net", userNet);
						editor.putString("phone", userPhonenumber);
						editor.commit();
						
						Intent intent=new Intent();
						intent.setClass(NewAlida_Comfirm.this, NewAlida_Register.class);
						intent.putExtra("phone", userPhonenumber);
						intent.putExtra("net", userNet);
						intent.putExtra("gcm", prefs.getString("gcmId", ""));
						intent.putExtra("model", userModel);
						intent.putExtra("id", prefs.getString("aotocheckid", ""));
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				};
				mHandler.sendEmptyMessageDelayed(0, 1700);  
				
			}else if(json.getString("result").equals("3")){
				Toast.makeText(getApplicationContext(), 
						"서비스 상태를 확인해주세요", 
						Toast.LENGTH_LONG).show();
				PageOut();
			}else if(json.getString("result").equals("5")){
				Toast.makeText(getApplicationContext(), 
						"등록가능 수 초과", 
						Toast.LENGTH_LONG).show();
				PageOut();
			}else if(json.getString("result").equals("6")){
				Toast.makeText(getApplicationContext(), 
						"기타 오류", 
						Toast.LENGTH_LONG).show();
				PageOut();
			}else if(json.getString("result").equals("99")){
				Toast.makeText(getApplicationContext(), 
						"99 파라메타 오류입니다.\n관리자에게 문의하세요", 
						Toast.LENGTH_LONG).show();
				PageOut();
			}
			
			// A result code not handled above does nothing except clear the buffer, so this screen
			// stays open.
			getMsg = "";

		}catch (Exception e) {
			// This also covers an empty body: when the request failed or returned a non-200
			// status, getMsg is empty, JSONObject throws, and the user goes back to login.
			Toast.makeText(getApplicationContext(), 
					"파라메타 오류입니다.\n관리자에게 문의하세요", 
					Toast.LENGTH_LONG).show();
			PageOut();
		}
		
	}// Json 처리
	
	 /**
	  * After 1.7 seconds it writes aotocheck 3 and opens login in a cleared task; it does not call
	  * finish, because the cleared task removes this screen.
	  */
	 public void PageOut(){
		 Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {  
		      	editor=prefs.edit();
		      	editor.putInt("aotocheck", 3);
		      	editor.commit();
		
		      	Intent intent=new Intent();
		      	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		      	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      	intent.setClass(NewAlida_Comfirm.this, NewAlida_Login.class);
		      	startActivity(intent);
		      	overridePendingTransition(0, 0);
			}
		 };
	   	 mHandler.sendEmptyMessageDelayed(0, 1700);
	    }	
	
	/**
	 * An AsyncTask can execute only once, so a new instance is created for each request.
	 */
	private class DBConnectTask extends AsyncTask<Void, Integer, Void> {
		@Override
	    protected void onPreExecute() {}
		
		@Override
		protected Void doInBackground(Void... unused) {
			
			//단말기 등록 정보 전송
			if(check==1){
			HttpURLConnection con =null;
			try{
				URL url=new URL("http://app-server.example/App/Certify.ad");
				// This system property turns off HTTP keep-alive for the whole process, not just
				// this connection.
				System.setProperty("http.keepAlive", "false");
				
				con=(HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
				//URL 연결을 기다리는 최대시간
				con.setConnectTimeout(20000);
				// 원격 데이터를 가져오는 데에 걸리는 최대시간
				con.setReadTimeout(20000);
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);
				
				//UTF-8로 주요값 넘김 
				Uri.Builder builder = new Uri.Builder()
				.appendQueryParameter("userid", prefs.getString("aotocheckid", ""))
				.appendQueryParameter("phone", userPhonenumber)
				.appendQueryParameter("network", userNet)
				.appendQueryParameter("device", prefs.getString("gcmId", ""))//gcm 키값 
				.appendQueryParameter("model", userModel)
				.appendQueryParameter("version", appVer);	
				
				// Produces a form-encoded body such as userid=...&phone=..., with each value
				// percent-encoded by Uri.Builder.
				String query = builder.build().getEncodedQuery();
				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
				        new OutputStreamWriter(os, "UTF-8"));
				writer.write(query);		//전송       
				writer.flush();
				writer.close();     
				os.close();    
				Log.d(TAG, "단말기 인증 응답 : " + con.getResponseCode()+ "//");
				
				// A non-200 status leaves getMsg unchanged (empty), and the parser then treats it
				// as an error.
				if(con.getResponseCode()==HttpURLConnection.HTTP_OK)   
				{
					BufferedReader reader =new BufferedReader
							(new InputStreamReader(con.getInputStream(),"UTF-8"));
					// null 나올때까지 읽음
					while(true)
					{
						// readLine drops line terminators, so a multi-line body is joined without
						// newlines; this does not affect JSON parsing.
						String line =reader.readLine();
						if (line == null)
						{
							break;
						}
						getMsg +=line;
					}
					reader.close();
				}
				con.disconnect();
			}
			catch (Exception ex){
				Log.d(TAG, "단말기 인증 에러메세지" + ex.getMessage());
				con.disconnect();
			}
		}
			
			
			//설정읽어오기
			if(check==2){
				// The settings request sends only userid and the pid that JsonProcessing saved.
				HttpURLConnection con =null;
				try{
					URL url=new URL("http://app-server.example/App/GetConfig.ad");
					System.setProperty("http.keepAlive", "false");
					
					con=(HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
					//URL 연결을 기다리는 최대시간
					con.setConnectTimeout(20000);
					// 원격 데이터를 가져오는 데에 걸리는 최대시간
					con.setReadTimeout(20000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);
					
					//UTF-8로 주요값 넘김 
					Uri.Builder builder = new Uri.Builder()
					.appendQueryParameter("userid", prefs.getString("aotocheckid", ""))
					.appendQueryParameter("pid", prefs.getString("pid", ""));
					
					String query = builder.build().getEncodedQuery();
					OutputStream os = con.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(query);		//전송       
					writer.flush();
					writer.close();     
					os.close();    
					Log.d(TAG, "단말기 설정가져오기 응답 : " + con.getResponseCode()+ "//");
					
					if(con.getResponseCode()==HttpURLConnection.HTTP_OK)   
					{
						BufferedReader reader =new BufferedReader
								(new InputStreamReader(con.getInputStream(),"UTF-8"));
						// null 나올때까지 읽음
						while(true)
						{
							String line =reader.readLine();
							if (line == null)
							{
								break;
							}
							getMsg +=line;
						}
						reader.close();
					}
					con.disconnect();
				}
				catch (Exception ex){
					Log.d(TAG, "단말기 설정 가져오기 응답 에러메세지 : " + ex.getMessage());
					con.disconnect();
				}
		
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground; check still holds the value set before
			// execute, so it picks the matching parser.
			if(check==1){
				mssqltask=null;
				Log.i(TAG, "단말기 인증 리턴값 : " +getMsg);
				// JsonProcessing may set check to 2 and start the next task before this call
				// returns.
				JsonProcessing(getMsg);		
				getMsg = "";
			}
			else if(check==2){
				mssqltask=null;
				Log.i(TAG, "단말기 설정 값 가져오기 리턴값 :" +getMsg);
				JsonProcessing2(getMsg);		
				getMsg = "";
			}
		}//onPostExecute끝
		 
	}//DB연결
	
	
	
	
	
}
