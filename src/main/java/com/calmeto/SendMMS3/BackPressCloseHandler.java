/*
 * Closes the activity only on a second back press within two seconds: a press outside that window
 * records its time and shows a toast, and a press inside it finishes the activity.
 */
package com.calmeto.SendMMS3;

import android.app.Activity;
import android.widget.Toast;

/**
 * 뒤로가기를 2초 안에 두 번 누르면 종료
 */
public class BackPressCloseHandler {

    /**
     * 0 means no press yet, so the first press is always outside the window.
     */
    private long backKeyPressedTime = 0;
    private Activity activity;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        // Uses a strict greater-than, so a second press exactly 2000 ms later still finishes the
        // activity.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.finish();
    }
}
