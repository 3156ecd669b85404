/*
 * Stores the application Context in a static field when the Application starts, so classes without
 * a Context of their own can reach it through getContext.
 */
package com.calmeto.SendMMS3;

import android.app.Application;
import android.content.Context;

/**
 * 앱 전체에서 쓰는 Application 컨텍스트를 보관
 */
public class AppHolder extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        // Returns null until this Application's onCreate has run.
        return context;
    }
}
