/*
 * Shows text one character at a time: animateText resets the state and posts characterAdder on the
 * main looper, and each run shows one more character and reposts itself after mDelay until the
 * full text is shown.
 */
package com.calmeto.SendMMS3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 글자를 한 자씩 찍어 보여주는 TextView
 */
public class TypeWriter extends TextView {

    private CharSequence mText;
    private int mIndex;
    private long mDelay = 150;
    /**
     * Bound to the main looper, so every setText runs on the UI thread whichever thread called
     * animateText.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // Shows the prefix before mIndex advances; for "ab" with a 150 ms delay, the runs at
            // 150, 300 and 450 ms show "", "a" and "ab", and then posting stops.
            setText(mText.subSequence(0, mIndex++));
            if (mIndex <= mText.length()) {
                mHandler.postDelayed(characterAdder, mDelay);
            }
        }
    };

    public TypeWriter(Context context) {
        super(context);
    }

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        mText = text == null ? "" : text;
        mIndex = 0;
        setText("");
        // Removes any pending run, so calling this mid-animation restarts it instead of running
        // two animations at once.
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    public void setCharacterDelay(long millis) {
        // Takes effect from the next posted step, including during an animation already running.
        mDelay = millis;
    }
}
