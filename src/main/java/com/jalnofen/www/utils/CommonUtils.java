/*
 * Keeps the application Context set by init and uses it for package and configuration lookups; the
 * methods that take their own Context, and the time parser, work without init.
 */
package com.jalnofen.www.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 通用工具：全局 Context、版本号、屏幕信息、时间转换
 */
public class CommonUtils {

    /**
     * Null until init runs; getVersionCode and isTablet throw NullPointerException if called
     * before then.
     */
    private static Context context;

    /** 由 Application.onCreate 调用，保存应用级 Context */
    public static void init(Context ctx) {
        // Stores the application Context rather than the caller's, so no Activity is held in a
        // static field.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** 屏幕尺寸为 large 及以上视为平板 */
    public static boolean isTablet() {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context ctx) {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 按 pattern 解析时间文本，返回毫秒时间戳；解析失败返回 0 */
    public static Long getStringToTimestamp(String text, String pattern) {
        try {
            // A new SimpleDateFormat is made on each call, so no instance is shared between
            // threads; the default locale affects any month or weekday names in the pattern.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }
}
