/*
 * Window helpers: one sets immersive full-screen flags on the decor view, one compares the
 * display's real height with its usable height, one reads the platform navigation-bar dimen, and
 * one converts dp to pixels using the system density.
 */
package com.jalnofen.www.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

/**
 * 界面相关工具：沉浸式、虚拟导航栏、dp 换算
 */
public class ViewUtil {

    /** 隐藏虚拟按键并全屏 */
    public static void hideBottomUIMenu(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** 屏幕实际高度大于可用高度时，虚拟导航栏正在显示 */
    public static boolean isNavigationBarShow(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // Only heights are compared, so a difference in width alone returns false.
        return realSize.y != size.y;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no such dimen.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
