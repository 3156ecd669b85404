/*
 * Listens for connectivity broadcasts and, when mobile data or Wi-Fi reports connected, calls
 * check2 to re-run the main screen's onResume if that screen is in front. Two values in shared
 * preferences steer this across broadcasts: netcheck2 toggles between 0 and 1 so that only every
 * second Wi-Fi broadcast reaches check2, and netcheck decides whether check2 acts at all.
 * Preferences and the ActivityManager are read through the Activity passed to the constructor, so
 * the receiver must be built with that constructor before it gets a broadcast.
 */
package com.calmeto.SendMMS3;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Networkcheck extends BroadcastReceiver{
	
	private Activity activity;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	NetworkInfo networkInfo;
	String action;
	 ConnectivityManager manager;
	    NetworkInfo mobile;
	    NetworkInfo wifi;
	    NetworkInfo lte_4g;

	    public Networkcheck() {
	    }
		public Networkcheck(Activity activity){
			this.activity=activity;
		}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = activity.getSharedPreferences("PrefName",activity.MODE_PRIVATE);
		action = intent.getAction();
		 manager = (ConnectivityManager) context.getSystemService ( Context.CONNECTIVITY_SERVICE );
         mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         lte_4g = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
         wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         networkInfo = manager.getActiveNetworkInfo();
         Log.d("TestReceiver", "action : " + action);
         
         try{
        	 // Any other action is only logged; no refresh is attempted.
        	 if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
        		 if( mobile != null && mobile.isConnected()){
        			 Log.d("test", "모마일 연결");
        			 check2();
        		 }
        		 if( wifi.isConnected()){
        			 Log.d("test", "와이파이 연결");
        			
        			 // 와이파이 연결은 두 번째 알림마다 한 번만 처리
        			 if(prefs.getInt("netcheck2", 0)==0){
        				 // Example: stored 0 becomes 1 with no refresh, then the next Wi-Fi
        				 // broadcast sees 1, runs check2 and writes 0 back.
        				 editor = prefs.edit();
        				 editor.putInt("netcheck2", 1);
           				 editor.commit();
        			 	}
        			 else {
        				 check2();
        				 editor = prefs.edit();
        				 editor.putInt("netcheck2", 0);
           				 editor.commit();
           				
					}
        		 }
        	 }
        	 
         }catch(Exception e){
        	 Log.d("test", "" + e.getMessage());
         }
         
         
	}
	
	//메인 화면이 맨 위에 떠 있으면 다시 불러옴
		public void check2() {
			ActivityManager am = (ActivityManager) activity.getSystemService(activity.ACTIVITY_SERVICE);
			// Only the single most recent task is inspected, so the refresh happens only when the
			// main frame is the top activity of that task.
			List<ActivityManager.RunningTaskInfo> task =am.getRunningTasks(1);
			for (ActivityManager.RunningTaskInfo info : task) {
				if (info.topActivity.getClassName().equals("com.calmeto.SendMMS3.NewAlida_MainFrame")) {
						// Acts only when netcheck holds a value other than 0 or 1; because a
						// missing key reads as 0, an unset key never triggers the refresh.
						if(prefs.getInt("netcheck", 0)!=0 && prefs.getInt("netcheck", 0)!=1){
							
							Log.e("ABCApplication", "ABCApplication is running1");
							((NewAlida_MainFrame)NewAlida_MainFrame.mContext).onResume();
			
						}
				}
			}			
		}
}
