package com.valvaro.ba.utils;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no activity at hand.
 */
public class MyApplication extends Application {

    private static Context myContext;

    @Override
    public void onCreate() {
        super.onCreate();
        myContext = getApplicationContext();
    }

    public static Context getMyContext() {
        return myContext;
    }
}
