// Stand-in for BlurBehind: snapshots an activity, blurs it cheaply and reuses it as a background.
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public final class BlurBehind {
    private static final BlurBehind INSTANCE = new BlurBehind();
    private Bitmap blurred;
    private int alpha = 255;

    private BlurBehind() {}

    public static BlurBehind getInstance() { return INSTANCE; }

    public BlurBehind withAlpha(int alpha) { this.alpha = alpha; return this; }

    public void execute(Activity activity, OnBlurCompleteListener listener) {
        View view = activity.getWindow().getDecorView();
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Scaling down by 8 and back up with filtering smears the detail away.
        Bitmap small = Bitmap.createScaledBitmap(shot, Math.max(1, w / 8), Math.max(1, h / 8), true);
        blurred = Bitmap.createScaledBitmap(small, w, h, true);
        if (small != blurred) small.recycle();
        if (shot != blurred) shot.recycle();
        // The listener runs before execute returns, whereas the library blurs on a background task
        // and calls the listener later.
        if (listener != null) listener.onBlurComplete();
    }

    public void setBackground(Activity activity) {
        if (blurred == null) return;
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), blurred);
        drawable.setAlpha(alpha);
        activity.getWindow().setBackgroundDrawable(drawable);
    }
}
