/*
 * Thin wrappers over android.util.Log that drop every message while the public static DEBUG flag
 * is false. Any caller can flip the flag at runtime, and the one-argument overloads log under the
 * fixed tag.
 */
package com.jalnofen.www.utils;

import android.util.Log;

/**
 * 日志工具，DEBUG 为 false 时不输出
 */
public class LogUtils {

    private static final String TAG = "XzApp";
    public static boolean DEBUG = true;

    public static void d(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void e(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }
}
