/*
 * Every setting goes through one private preferences file under a single fixed name, and each call
 * looks that file up again from the context it is given. Writes use apply, so a later read through
 * the same preferences sees the new value at once while the disk write finishes in the background.
 */
package com.valvaro.ba.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings, all in one preferences file.
 */
public class SharedPref {

    private static final String PREF_NAME = "BeforeAfterPref";

    private static SharedPreferences getPref(Context context) {
        // MODE_PRIVATE keeps the file to this app alone.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPref(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPref(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPref(context).edit().putString(key, value).apply();
    }
}
