/*
 * Reads and writes single values in one app-private preferences file, fetching the
 * SharedPreferences object again on every call. Writes use apply, so memory updates at once and
 * the file is written asynchronously, with no failure reported to the caller.
 */
package com.jalnofen.www.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "xz_share_data";

    /**
     * MODE_PRIVATE limits the file to this app's uid.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /** 没有存过时返回 null */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, null);
    }

    /**
     * Reading a key that was stored as another type throws ClassCastException.
     */
    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
