/*
 * Shows a full-screen alert that wakes the device, appears over the lock screen, switches the
 * ringer to normal and repeats vibration and the default ringtone while it is visible. onResume
 * starts both signals, and onPause, onStop and onDestroy each stop them, so leaving the screen
 * silences it and coming back restarts it. The button stops both signals and closes the screen.
 */
package com.calmeto.SendMMS3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class NewAlida_Wifiwaring extends Activity {

    Typeface typeFace;
    Button bt_wifiw;

	TextView tv_wifiw_text1,tv_wifiw_text2,tv_wifiw_text3,tv_wifiw_text4;

	AudioManager audioManager;
	Vibrator vib;

    Ringtone alarmRingtone;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalida_wifiwaring_v2);

        typeFace = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");

        bt_wifiw = (Button)findViewById(R.id.bt_wifiw);

		tv_wifiw_text1 = (TextView)findViewById(R.id.tv_wifiw_text1);
		tv_wifiw_text2 = (TextView)findViewById(R.id.tv_wifiw_text2);
		tv_wifiw_text3 = (TextView)findViewById(R.id.tv_wifiw_text3);
		tv_wifiw_text4 = (TextView)findViewById(R.id.tv_wifiw_text4);

		bt_wifiw.setTypeface(typeFace);
        tv_wifiw_text1.setTypeface(typeFace);
        tv_wifiw_text2.setTypeface(typeFace);
		tv_wifiw_text3.setTypeface(typeFace);
        tv_wifiw_text4.setTypeface(typeFace);

        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// This changes the device-wide ringer mode, and nothing here restores it when the screen
		// closes.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // Uses the default ringtone type, not an alarm sound. The same Ringtone object is played
        // on every resume and stopped on every pause.
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        alarmRingtone = RingtoneManager.getRingtone(this, ringtoneUri);

        // Wake the screen and show over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		bt_wifiw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping both signals here silences the alert at once, before the lifecycle
				// callbacks stop them again.
				vib.cancel();
				alarmRingtone.stop();
				finish();
			}
		});
	}//onCreate.

    @Override
    protected void onResume() {
        super.onResume();

        // The pattern is wait 100 ms, vibrate 300 ms, wait 100 ms, vibrate 500 ms. Repeat index 0
        // loops it from the start until cancel is called.
        long [] pattern = {100,300,100,500};
        vib.vibrate(pattern,0);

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
