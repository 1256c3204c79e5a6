/*
 * On each layout pass where the visible window bottom moves, sets the activity's first content
 * child to the height above the keyboard, or back to MATCH_PARENT.
 */
package com.jalnofen.www.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 全屏/沉浸式页面弹出软键盘时 adjustResize 不生效（Android issue 5497）：
 * 监听布局变化，键盘弹出时把内容高度缩到可见区域，收起后恢复。
 */
public class AndroidBug5497Workaround {

    private final FrameLayout content;
    private final View child;
    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        content = (FrameLayout) activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    private void resizeChild() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        if (r.bottom == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = r.bottom;
        int fullHeight = child.getRootView().getHeight();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // A keyboard is assumed when more than a quarter of the root height is hidden. With a 1920
        // px root and a bottom at 1100, 820 > 480; if the content starts at 72 px, the child gets
        // 1100 - 72 = 1028 px.
        if (fullHeight - r.bottom > fullHeight / 4) {   // 键盘弹出
            int[] loc = new int[2];
            content.getLocationOnScreen(loc);
            params.height = r.bottom - loc[1];
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
    }
}
