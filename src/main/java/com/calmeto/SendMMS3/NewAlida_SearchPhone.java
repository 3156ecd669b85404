/*
 * Full-screen alert that makes the phone ring and vibrate until the user taps the OK button.
 * onCreate switches the ringer to normal mode, loads the default ringtone and sets window flags
 * that turn the screen on over the lock screen. onResume starts the sound and a repeating
 * vibration. The button, onPause, onStop and onDestroy all cancel both, so leaving the screen
 * always silences it.
 */
package com.calmeto.SendMMS3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class NewAlida_SearchPhone extends Activity {
	
	TextView tv_search;
	Vibrator vib;
	AudioManager audioManager;
	Typeface typeFace;
	Ringtone alarmRingtone;
	Button bt_vok;
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalida_searchphone_v2);
		
		bt_vok = (Button)findViewById(R.id.bt_vok);
		typeFace = Typeface.createFromAsset(getAssets(),"NanumGothic.ttf" );
		tv_search = (TextView)findViewById(R.id.tv_search);
		tv_search.setTypeface(typeFace);
		bt_vok.setTypeface(typeFace);
		
		vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);	
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Normal ringer mode lets the ringtone be heard even if the phone was set to silent or
		// vibrate.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL); //일반 모드로 변경
		RingtoneManager ringManager = new RingtoneManager(NewAlida_SearchPhone.this);
		alarmRingtone = ringManager.getRingtone(NewAlida_SearchPhone.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		
		// 잠금 화면 위에 표시하고 화면을 켜둔 채 유지
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD  
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				);	
		
		bt_vok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vib.cancel();
				alarmRingtone.stop();
				finish();
			}
		});
	}
	
	
	@Override
	protected void onResume() {	//onCreate-onStart-onResume 핸드폰 울리게!
		super.onResume();
		
		// The pattern waits 100 ms, vibrates 300 ms, waits 100 ms and vibrates 500 ms; repeat
		// index 0 loops it from the start until cancel is called.
		vib.vibrate(new long[]{100, 300, 100, 500}, 0);
		alarmRingtone.play();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		vib.cancel();
		alarmRingtone.stop();
	}
	
	@Override
	protected void onPause() {
		// Pausing stops the alert, and onResume starts it again if the user comes back.
		super.onPause();
		vib.cancel();
		alarmRingtone.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		vib.cancel();
		alarmRingtone.stop();
	}
}
