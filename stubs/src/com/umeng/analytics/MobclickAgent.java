// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): page visits are only written to the log,
// nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "page resumed: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "page paused: " + context.getClass().getSimpleName());
    }
}
