/*
 * Reads and writes the private settings file named wechatvideo through the application instance,
 * so no context argument is needed, but it works only once the application exists. A missing
 * string reads as empty and a missing int as -1.
 */
package com.qi.wyt.wechatvideo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qi.wyt.wechatvideo.base.WeChatVideoApp;

/** The device part's settings, on the application's SharedPreferences. */
public final class PrefsUtils {
    private static final String EXP_TIME = "expTime";

    public static SharedPreferences prefs() {
        return WeChatVideoApp.getInstance().getSharedPreferences("wechatvideo", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, -1);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** CrashHandler's count of crashes in a row. */
    public static int getExpTime() {
        // Defaults to 0, so a missing count means no crashes recorded yet.
        return prefs().getInt(EXP_TIME, 0);
    }

    public static void setExpTime(int count) {
        // Unlike apply in the other setters, commit finishes writing to disk before it returns, so
        // the count is kept even if the process dies right after.
        prefs().edit().putInt(EXP_TIME, count).commit();
    }
}
