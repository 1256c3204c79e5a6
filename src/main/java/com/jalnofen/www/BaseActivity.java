/*
 * Base activity that reports each resume and pause to MobclickAgent and can keep page content
 * clear of a soft navigation bar. setContentView must run before the activity pauses, because it
 * caches the window's content FrameLayout and its layout params, which the layout listener and
 * onPause use. handleVirtualKey attaches the listener only when checkDeviceHasNavigationBar
 * reports a bar. On each layout pass the listener records whether the bar is visible and then
 * resizes the content. onPause detaches the listener.
 */
package com.jalnofen.www;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnofen.www.utils.ViewUtil;
import com.trello.navi2.component.support.NaviAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public class BaseActivity extends NaviAppCompatActivity {


    private FrameLayout baseView;
    private LinearLayout.LayoutParams frameLayoutParams;
    /**
     * Last seen bottom edge of the visible frame. It starts at 0, so the first layout pass always
     * sets the margin.
     */
    private int usableHeightPrevious;

    boolean isShowBackKey = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        baseView = (FrameLayout) findViewById(android.R.id.content);
        frameLayoutParams = (LinearLayout.LayoutParams) baseView.getLayoutParams();

    }

    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!ViewUtil.isNavigationBarShow(BaseActivity.this)) {  // 虚拟按键未显示
                isShowBackKey = false;
            } else {      //虚拟按键显示
                isShowBackKey = true;
            }
            possiblyResizeChildOfContent();
        }
    };

    private void handleVirtualKey() {//处理全面屏虚拟按键的显示
        if (checkDeviceHasNavigationBar()) {
            baseView.getViewTreeObserver().addOnGlobalLayoutListener(listener); //添加Layout改变的监听
        }
    }

    /**
     * 判断设备是否有虚拟导航栏
     */
    public boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        // The result starts from the framework's own config_showNavigationBar boolean. If that
        // resource is not found, the id is 0 and the result stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The qemu.hw.mainkeys system property, read by reflection, overrides the config: "1"
            // forces false, "0" forces true, and any other value keeps the config result. Any
            // reflection failure is swallowed and leaves the config result in place.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Runs only when the bottom edge moved. For example, with previous 1920 and now 2040, it
        // sets the margin to the bar height or 0, requests layout and stores 2040, so a later pass
        // still at 2040 does nothing.
        if (usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.bottomMargin = isShowBackKey ? ViewUtil.getNavigationBarHeight(this) : 0;
            baseView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        baseView.getWindowVisibleDisplayFrame(r);
        // Returns the bottom coordinate of the visible frame, not its height.
        return (r.bottom);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        baseView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
