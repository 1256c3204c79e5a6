/*
 * Shows toasts from any thread. Each public method forwards to show, which builds the toast on the
 * application context and runs it at once on the main thread, or posts it to the main looper from
 * any other thread.
 */
package com.jalnofen.www.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 工具，可在任意线程调用（非主线程时转到主线程显示）
 */
public class ToastUtils {

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, false);
    }

    /** 在屏幕顶部显示 */
    public static void showTop(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, true);
    }

    private static void show(Context context, String text, int duration, boolean top) {
        // Using the application context keeps the posted Runnable from holding on to an Activity.
        final Context appContext = context.getApplicationContext();
        Runnable r = () -> {
            Toast toast = Toast.makeText(appContext, text, duration);
            if (top) {
                // Top toasts sit 80 dp below the top edge, converted to pixels with
                // ViewUtil.dp2px.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ViewUtil.dp2px(80));
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
